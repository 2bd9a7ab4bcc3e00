/*
 * Runs a transform after an input future completes and exposes, through the delegate, the outcome
 * of the future that the transform returns. run waits for the input, applies the function, records
 * the returned future and forwards its completion through a listener, and it reports failures to
 * the completer. A one-slot queue hands the cancel flag from cancel to run, and a latch released
 * at the end of run lets get wait until the running future is known.
 */
package unnamed;
import com.google.common.util.concurrent.ListenableFuture;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ChainedFuture extends DelegatingListenableFuture implements Runnable {
    /**
     * Counted down exactly once, in the finally block of run, whatever the outcome.
     */
    public final CountDownLatch doneLatch = new CountDownLatch(1);

    public Transformer2 function;

    public ListenableFuture inputFuture;

    /**
     * It is volatile so that cancel and get on other threads see the future that run sets.
     */
    public volatile ListenableFuture runningFuture;
    /**
     * The capacity is one: cancel puts the mayInterrupt flag here after cancelling the delegate,
     * and run takes it if it finds the delegate cancelled.
     */
    public final LinkedBlockingQueue resultQueue = new LinkedBlockingQueue(1);

    public ChainedFuture(Transformer2 function, ListenableFuture inputFuture) {
        this.function = function;
        inputFuture.getClass();
        this.inputFuture = inputFuture;
    }

    /**
     * Blocks until an element is available, retrying after each interrupt and restoring the
     * interrupt flag at the end, so an interrupt is neither lost nor allowed to abort the wait.
     */
    public static Object takeUninterruptibly(LinkedBlockingQueue linkedBlockingQueue) {
        boolean interrupted = false;
        while (true) {
            Object result;
            try {
                result = linkedBlockingQueue.take();
            } catch (InterruptedException e) {
                interrupted = true;
                continue;
            } catch (Throwable th) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw th;
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return result;
        }
    }

    @Override
    public final boolean cancel(boolean mayInterrupt) {
        // Only a call that actually cancels the delegate goes on to queue the flag and cancel the
        // input and the running future.
        if (this.delegate.cancel(mayInterrupt)) {
            boolean interrupted = false;
            Boolean value = Boolean.valueOf(mayInterrupt);
            while (true) {
                try {
                    this.resultQueue.put(value);
                } catch (InterruptedException e) {
                    interrupted = true;
                    continue;
                } catch (Throwable th) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw th;
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // The input and the running future are cancelled with the same flag; either may be
                // null, because run clears the input and may not have set the running future yet.
                ListenableFuture cancellableTask = this.inputFuture;
                if (cancellableTask != null) {
                    cancellableTask.cancel(mayInterrupt);
                }
                Future future = this.runningFuture;
                if (future != null) {
                    future.cancel(mayInterrupt);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!this.delegate.isDone()) {
            // The timeout is converted to nanoseconds and reduced by the time spent at each stage.
            // For example, a 2 s budget with 0.5 s spent waiting on the input leaves 1.5 s for the
            // latch and the running future.
            if (timeUnit != TimeUnit.NANOSECONDS) {
                timeout = TimeUnit.NANOSECONDS.convert(timeout, timeUnit);
                timeUnit = TimeUnit.NANOSECONDS;
            }
            ListenableFuture cancellableTask = this.inputFuture;
            if (cancellableTask != null) {
                long nanoTime = System.nanoTime();
                cancellableTask.get(timeout, timeUnit);
                timeout -= Math.max(0L, System.nanoTime() - nanoTime);
            }
            long nanoTime2 = System.nanoTime();
            if (this.doneLatch.await(timeout, timeUnit)) {
                timeout -= Math.max(0L, System.nanoTime() - nanoTime2);
                Future future = this.runningFuture;
                if (future != null) {
                    future.get(timeout, timeUnit);
                }
            } else {
                // If run has not finished within the remaining time, this throws instead of
                // reading the delegate.
                throw new TimeoutException();
            }
        }
        return this.delegate.get(timeout, timeUnit);
    }

    @Override
    public final void run() {
        try {
            Object awaitResult;
            try {
                awaitResult = FutureUtils.awaitResult(this.inputFuture);
            } catch (CancellationException e) {
                // A cancelled input cancels this future without interrupting.
                cancel(false);
                return;
            } catch (ExecutionException e) {
                // The cause of the input's failure is passed on, not the wrapping
                // ExecutionException.
                Throwable cause = e.getCause();
                Completer completer = this.completer;
                if (completer != null) {
                    completer.setException(cause);
                }
                return;
            }
            ListenableFuture apply = this.function.apply(awaitResult);
            this.runningFuture = apply;
            if (this.delegate.isCancelled()) {
                // If this future was cancelled while the function ran, the new future is cancelled
                // with the flag cancel queued; takeUninterruptibly waits for that flag in case
                // cancel has not put it yet.
                apply.cancel(((Boolean) takeUninterruptibly(this.resultQueue)).booleanValue());
                this.runningFuture = null;
            } else {
                // Otherwise a listener, run directly on the completing thread, forwards the new
                // future's outcome.
                apply.addListener(new IndexedRunnable(10, this, apply, false), ExecutorUtils.directExecutor());
            }
        } catch (UndeclaredThrowableException e) {
            Throwable cause = e.getCause();
            Completer completer = this.completer;
            if (completer != null) {
                completer.setException(cause);
            }
        } catch (Exception e) {
            Completer completer = this.completer;
            if (completer != null) {
                completer.setException(e);
            }
        } catch (Error e) {
            Completer completer = this.completer;
            if (completer != null) {
                completer.setException(e);
            }
        } finally {
            // Dropping the references lets the function and the input be collected; cancel and get
            // check the input for null.
            this.function = null;
            this.inputFuture = null;
            this.doneLatch.countDown();
        }
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        if (!this.delegate.isDone()) {
            ListenableFuture cancellableTask = this.inputFuture;
            if (cancellableTask != null) {
                cancellableTask.get();
            }
            this.doneLatch.await();
            Future future = this.runningFuture;
            if (future != null) {
                future.get();
            }
        }
        return this.delegate.get();
    }
}
