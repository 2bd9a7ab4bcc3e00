/*
 * Covers three cancellation actions in one class, chosen by kind, and toString names the action in
 * use.
 */
package unnamed;
import kotlinx.coroutines.DisposableHandle;

import kotlin.jvm.functions.Function1;
import java.util.concurrent.ScheduledFuture;

/**
 * Cancellation callback that, depending on {@code kind}, cancels a scheduled future, calls a
 * user-supplied handler or disposes a handle.
 */
public final class pp implements kotlinx.coroutines.CancelHandler {
    public final Object handle;
    public final int kind;


    public pp(Object handle, int kind) {
        this.kind = kind;
        this.handle = handle;

    }

    @Override
    public final void invoke(Throwable cause) {
        int i = kind;
        Object value = handle;
        // kind 0 cancels the ScheduledFuture without interrupting a running task. kind 1 passes
        // the cancellation cause to the handler. Any other kind calls dispose() on the handle and
        // ignores the cause. The handle's type must match kind, or the cast throws
        // ClassCastException.
        switch (i) {
            case 0:
                ((ScheduledFuture) value).cancel(false);
                break;
            case 1:
                ((Function1) value).invoke(cause);
                break;
            default:
                ((DisposableHandle) value).dispose();


        }
    }

    @Override
    public final String toString() {
        int i = kind;
        Object value = handle;


        String toString;
        switch (i) {
            case 0:
                toString = "CancelFutureOnCancel[" + ((ScheduledFuture) value) + "]";
                break;
            case 1:
                toString = "CancelHandler.UserSupplied[" + ((Function1) value).getClass().getSimpleName() + "@" + MathUtils2.identityHash(this) + "]";
                break;
            default:
                toString = "DisposeOnCancel[" + ((DisposableHandle) value) + "]";

        }
        return toString;
    }
}
