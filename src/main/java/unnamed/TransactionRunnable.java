/*
 * Runnable that applies one action to its Transaction, chosen by kind: 0 calls start and 1 calls
 * finish. Any other value cancels the scheduled work and, when no result is set yet, marks the
 * completer as attempted and cancels its future.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class TransactionRunnable implements Runnable {
    public final int kind;
    public final Transaction owner;

    public TransactionRunnable(Transaction transaction, int i) {
        this.kind = i;
        this.owner = transaction;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Transaction transaction = this.owner;
        switch (i) {
            case 0:
                transaction.start();
                return;
            case 1:
                transaction.finish();
                return;
            default:
                ScheduledWork scheduledWork = transaction.work;
                if (scheduledWork != null) {
                    scheduledWork.cancel();
                }
                CallbackToFutureAdapter.Completer completer = transaction.completer;
                if (transaction.result == null) {
                    completer.attemptedSetting = true;
                    CompleterFuture future = completer.future;
                    // After a successful cancel the completer drops its tag, future and
                    // cancellation future; result is then cleared in every case.
                    if (future != null && future.delegate.cancel(true)) {
                        completer.tag = null;
                        completer.future = null;
                        completer.cancellationFuture = null;
                    }
                }
                transaction.result = null;
                return;
        }
    }
}
