/*
 * Callback that closes the wrapped media player adapter when it is invoked with a Throwable, then
 * returns the unit value; both kinds close the adapter the same way.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
public final class CloseOnCompletion implements Function1 {
    public final int kind;
    public final MediaPlayerAdapter player;

    public CloseOnCompletion(MediaPlayerAdapter mediaPlayerAdapter, int kind) {
        this.kind = kind;
        this.player = mediaPlayerAdapter;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        kotlin.Unit unitValue = Unit.INSTANCE;
        MediaPlayerAdapter mediaPlayerAdapter = this.player;
        switch (kind) {
            case 0:
                Throwable cause = (Throwable) obj;
                mediaPlayerAdapter.close();
                return unitValue;
            default:
                ((Throwable) obj).getClass();
                mediaPlayerAdapter.close();
                return unitValue;
        }
    }
}
