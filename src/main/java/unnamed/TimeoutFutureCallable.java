/*
 * When called, fails the target with a TimeoutException naming the future and the timeout in
 * milliseconds, such as "Future[f] is not done within 500 ms.", and returns the result of
 * setException.
 */
package unnamed;
import com.google.common.util.concurrent.ListenableFuture;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

public final class TimeoutFutureCallable implements Callable {

    public final Completer target;
    public final ListenableFuture future;
    public final long timeoutMillis;

    public TimeoutFutureCallable(Completer ce, ListenableFuture cancellableTask, long j) {
        this.target = ce;
        this.future = cancellableTask;
        this.timeoutMillis = j;
    }

    @Override
    public final Object call() {
        return this.target.setException(new TimeoutException("Future[" + future + "] is not done within " + this.timeoutMillis + " ms."));
    }
}
