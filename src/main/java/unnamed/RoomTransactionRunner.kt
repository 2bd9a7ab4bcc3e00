/*
 * Runs a suspending block inside a transaction that already exists in the coroutine context. It
 * holds a count on that transaction's reference counter while the block runs.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class RoomTransactionRunner(
    private val block: suspend () -> Any?,
) {
    suspend fun invokeWithSnapshot(snapshot: TableSnapshot): Any? {
        return block()
    }

    suspend fun runInTransaction(scope: CoroutineScope): Any? {
        val transactionElement =
            scope.coroutineContext[TransactionElement] as TransactionElement

        // The decrement in the finally block balances this increment even when the block throws.
        transactionElement.referenceCount.incrementAndGet()

        try {
            return block()
        } finally {
            if (transactionElement.referenceCount.decrementAndGet() < 0) {
                throw IllegalStateException("Transaction was never started or was already released.")
            }
        }
    }
}
