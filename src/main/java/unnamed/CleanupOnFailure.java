/*
 * A one-argument callback that ignores the Throwable it receives, runs a teardown on its target
 * chosen by kind, and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import okhttp3.WebSocket;
public final class CleanupOnFailure implements Callback1 {
    public final int kind;
    public final Object target;

    public CleanupOnFailure(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = kind;
        kotlin.Unit unitValue = Unit.INSTANCE;
        Throwable throwable = (Throwable) obj;
        Object receiver = target;
        // Kind 0 releases a WebSocketHandle. Kind 1 runs task 17 of an ImagePickerDialog on its
        // activity's UI thread. Any other kind closes a SocketTransport. The target must match its
        // kind or the cast throws.
        switch(i) {
            case 0:
                ((WebSocket) receiver).release();
                break;
            case 1:
                ImagePickerDialog imagePickerDialog = (ImagePickerDialog) receiver;
                imagePickerDialog.activity.runOnUiThread(new TaskRunnable(imagePickerDialog, 17));
                break;
            default:
                ((SocketTransport) receiver).close();
                break;
        }
        return unitValue;
    }
}
