/*
 * Ties a coroutine to a CompletionCallback channel: sending, receiving and iterating are passed
 * straight to the channel, while the coroutine's end closes or cancels it. Normal completion
 * closes the channel with no cause. Cancellation closes or cancels it with the cancellation
 * exception and then cancels the coroutine.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public final class ChannelPipe extends BaseCoroutine implements SendScope, DuplexChannel {

    public final CompletionCallback channel;

    public ChannelPipe(ParentContext parentContext, CompletionCallback channel) {
        super(parentContext, true);
        this.channel = channel;
    }

    @Override
    public Object trySend(Object element) {
        return this.channel.trySend(element);
    }

    @Override
    public Object send(Object element, Continuation continuation) {
        return this.channel.send(element, continuation);
    }

    @Override
    public void cancel(CancellationException cancellationException) {
        // An already cancelled coroutine ignores further cancel calls; a null argument is replaced
        // by a default exception built from cancellationMessage.
        if (this.isCancelled()) {
            return;
        }
        if (cancellationException == null) {
            cancellationException = new CoroutineCancelledException(this.cancellationMessage(), null, this);
        }
        this.cancelInternal(cancellationException);
    }

    @Override
    public void onCancelled(Throwable cause, boolean handled) {
        // If closeOrCancel returns false and the cause was not already handled, the cause is
        // passed to handleException with this coroutine's context.
        if (!this.channel.closeOrCancel(cause, false) && !handled) {
            CoroutineErrors.handleException(this.context, cause);
        }
    }

    @Override
    public Object tryReceive() {
        return this.channel.tryReceive();
    }

    @Override
    public void onCompleted(Object object) {
        // The cast fails for any result that is not Unit, so close is skipped.
        kotlin.Unit unit = (kotlin.Unit)object;
        this.channel.close(null);
    }

    @Override
    public ElementIterator iterator() {
        CompletionCallback completionCallback = this.channel;
        // getClass throws NullPointerException if the channel field is null, before an iterator is
        // built around it.
        completionCallback.getClass();
        return new ElementIterator(completionCallback);
    }

    @Override
    public Object receiveCatching(ReceiveContinuation continuation) {
        CompletionCallback completionCallback = this.channel;
        completionCallback.getClass();
        return CompletionCallback.receiveCatchingImpl(completionCallback, continuation);
    }

    @Override
    public void cancelInternal(CancellationException cancellationException) {
        // The channel is closed or cancelled first, with true as the second argument, and only
        // then is the coroutine cancelled.
        this.channel.closeOrCancel(cancellationException, true);
        cancelCoroutine(cancellationException);
    }
}
