/*
 * One cancel handler that covers three actions, chosen by kind: 0 cancels a ScheduledFuture, 1
 * calls a user function with the cause, and any other value disposes a DisposableHandle. handle
 * must match the type for its kind, or the casts in toString and invoke fail.
 */
package unnamed;
import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.DisposableHandle;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandler implements kotlinx.coroutines.CancelHandler {
    public final Object handle;
    public final int kind;

    public CancelHandler(Object obj, int kind) {
        this.kind = kind;
        this.handle = obj;
    }

    @Override
    public final String toString() {
        int kind = this.kind;
        final Object obj = this.handle;
        switch (kind) {
            case 0:
                return "CancelFutureOnCancel[" + ((ScheduledFuture) obj) + ']';
            case 1:
                return "CancelHandler.UserSupplied[" + ((Function1) obj).getClass().getSimpleName() + '@' + DebugStringsKt.getHexAddress(this) + ']';
            default:
                return "DisposeOnCancel[" + ((DisposableHandle) obj) + ']';
        }
    }

    @Override
    public final void invoke(Throwable th) {
        int kind = this.kind;
        Object obj = this.handle;
        switch (kind) {
            case 0:
                // Only a non-null cause cancels the future, and cancel(false) does not interrupt a
                // task that is already running; a null cause leaves the future untouched.
                if (th != null) {
                    ((ScheduledFuture) obj).cancel(false);
                }
                break;
            case 1:
                ((Function1) obj).invoke(th);
                break;
            default:
                ((DisposableHandle) obj).dispose();
                break;
        }
    }
}
