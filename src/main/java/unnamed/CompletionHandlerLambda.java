/*
 * One-argument callback whose behavior depends on kind. Kind 0 takes a completion value, completes
 * the owner job with null and then sends the value to the target channel. Any other kind takes a
 * Throwable, may record a cancel reason in the owner's atomic state, and then cancels the target
 * task. Both branches return the shared Unit instance.
 */
package unnamed;
import java.util.concurrent.Future;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CompletableDeferred;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.SendChannel;

// One-argument function shared by two callbacks, selected by kind.
public final class CompletionHandlerLambda extends Lambda implements Function1 {
    public final int kind;
    public final Object owner;
    public final Object target;

    public CompletionHandlerLambda(Object owner, int kind, Object target) {
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        kotlin.Unit unitValue = Unit.INSTANCE;
        Object target = this.target;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                CompletionValue completionValue = (CompletionValue) arg;
                // getClass on a null argument throws NullPointerException before the job is
                // completed, so nothing is completed or sent in that case.
                completionValue.getClass();
                ((CompletableDeferred) owner).complete(null);
                // The library calls trySend, which Java cannot name; here too a closed channel
                // drops the value rather than throw.
                try {
                    ChannelsKt.trySendBlocking((SendChannel) target, completionValue);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return unitValue;
            default:
                Throwable th = (Throwable) arg;
                if (th instanceof CancelReasonException) {
                    AtomicStateHolder holder = (AtomicStateHolder) owner;
                    int reason = ((CancelReasonException) th).reason;
                    // The reason is written only while the state still equals -256; if any other
                    // value is already there, the state is left unchanged.
                    holder.state.compareAndSet(-256, reason);
                }
                ((Future) target).cancel(false);
                return unitValue;
        }
    }
}
