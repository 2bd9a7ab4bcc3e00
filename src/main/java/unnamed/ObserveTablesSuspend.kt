/*
 * Runs three suspendable steps of TableObserverTracker as resumable state machines, with kind
 * choosing which one. Kind 0 asks the tracker to collect invalidated tables over a SqlConnection.
 * Kind 1 checks whether the PooledTransactor is already in a transaction and, if not, runs a fresh
 * kind-0 block inside an immediate transaction. Kind 2 compares per-table observer counts with the
 * observed flags under the table-state lock and, when any differ, runs a SyncTriggersTask in an
 * immediate transaction. label records the resume point and argument carries the connection or
 * transactor across suspensions, so invoke builds a fresh block through create before calling
 * invokeSuspend.
 */
package unnamed

import android.database.SQLException

import java.util.concurrent.locks.ReentrantLock

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Suspend blocks of [TableObserverTracker]; [kind] picks the block:
 * 0 collects the invalidated tables over a connection, 1 does so inside an immediate
 * transaction, 2 brings the table triggers in line with the observed tables.
 */
class ObserveTablesSuspend(
    @JvmField val tracker: TableObserverTracker,
    continuation: Continuation<*>?,
    @JvmField val kind: Int
) : SuspendBlock(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the state machine: 0 on first entry, 1 after the first suspending call, and
     * 2 after the transaction call in kinds 1 and 2; any other value fails.
     */
    @JvmField
    var label = 0

    /**
     * Holds the value passed to create (a SqlConnection for kind 0, a PooledTransactor otherwise)
     * so it survives a suspension; it is cleared before the transaction runs because state 2 no
     * longer reads it.
     */
    @JvmField
    var argument: Any? = null

    /**
     * Makes a new block of the same kind for each invocation so label and argument start fresh;
     * any kind above 1 becomes 2.
     */
    override fun create(value: Any?, continuation: Continuation<*>?): Continuation<*> {
        val block = when (kind) {
            0 -> ObserveTablesSuspend(tracker, continuation, 0)
            1 -> ObserveTablesSuspend(tracker, continuation, 1)
            else -> ObserveTablesSuspend(tracker, continuation, 2)
        }
        block.argument = value
        return block
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        return when (kind) {
            // Each kind casts its argument to the type its state machine expects, so a wrong type
            // fails with ClassCastException before any work starts; invokeSuspend then gets Unit
            // as its first result.
            0 -> (create(value as SqlConnection, completion as Continuation<*>) as ObserveTablesSuspend).invokeSuspend(Unit)
            1 -> (create(value as PooledTransactor, completion as Continuation<*>) as ObserveTablesSuspend).invokeSuspend(Unit)
            else -> (create(value as PooledTransactor, completion as Continuation<*>) as ObserveTablesSuspend).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        return when (kind) {
            0 -> when (label) {
                0 -> {
                    // First entry rethrows a failure carried by the result, then returns the
                    // tracker's value directly, which the caller sees either as
                    // COROUTINE_SUSPENDED or as the collected tables.
                    ResultChecks.throwOnFailure(result)
                    val connection = argument as SqlConnection
                    // Set before the call so that a resume lands in state 1, which hands the
                    // collected value straight back.
                    label = 1
                    TableObserverTracker.collectInvalidatedTables(tracker, connection, this)
                }
                1 -> {
                    ResultChecks.throwOnFailure(result)
                    result
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
            1 -> {
                val transactor: PooledTransactor
                val inTransaction: Any?
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        transactor = argument as PooledTransactor
                        // Stored again so state 1 can read the transactor after isInTransaction
                        // resumes.
                        argument = transactor
                        label = 1
                        inTransaction = transactor.isInTransaction(this)
                        if (inTransaction === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        transactor = argument as PooledTransactor
                        ResultChecks.throwOnFailure(result)
                        inTransaction = result
                    }
                    // Resumed after the immediate transaction: an SQLException rethrown from the
                    // result becomes an empty set, the same as on the direct path below.
                    2 -> {
                        val tables = try {
                            ResultChecks.throwOnFailure(result)
                            result
                        } catch (e: SQLException) {
                            return emptySet<Any?>()
                        }
                        return tables as Set<*>
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // Nothing is reported while a transaction is already open.
                if (inTransaction as Boolean) return emptySet<Any?>()
                val tables = try {
                    // The nested kind-0 block has no continuation of its own and is handed to
                    // runTransaction; its result arrives either here or through state 2 after a
                    // suspension, and is cast to a Set in both places.
                    val block = ObserveTablesSuspend(tracker, null, 0)
                    argument = null
                    // Set before the call so a suspended transaction resumes into the state-2
                    // branch.
                    label = 2
                    val outcome = transactor.runTransaction(TransactionMode.IMMEDIATE, block, this)
                    if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    outcome
                } catch (e: SQLException) {
                    return emptySet<Any?>()
                }
                tables as Set<*>
            }
            else -> {
                val transactor: PooledTransactor
                val inTransaction: Any?
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        transactor = argument as PooledTransactor
                        argument = transactor
                        label = 1
                        inTransaction = transactor.isInTransaction(this)
                        if (inTransaction === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        transactor = argument as PooledTransactor
                        ResultChecks.throwOnFailure(result)
                        inTransaction = result
                    }
                    2 -> {
                        ResultChecks.throwOnFailure(result)
                        return Unit
                    }
                    else -> error("call to 'resume' before 'invoke' with coroutine")
                }
                // While a transaction is already open, kind 2 does no trigger work and returns
                // Unit.
                if (!(inTransaction as Boolean)) {
                    val states = tracker.tableStates
                    val counts = states.observerCounts as LongArray
                    val lock = states.lock as ReentrantLock
                    // The lock guards observerCounts, observed and needsSync together; the change
                    // array is built under it, but the transaction runs after unlock, so the lock
                    // is never held across a suspension.
                    lock.lock()
                    // One trigger change per table, or null when nothing changed since the last sync.
                    var changes: Array<TriggerChange?>? = null
                    try {
                        // needsSync is cleared as soon as it is read under the lock, so only one
                        // caller builds changes for a given request; when it is false, changes
                        // stays null and no transaction runs.
                        if (states.needsSync) {
                            states.needsSync = false
                            val length = counts.size
                            changes = arrayOfNulls(length)
                            var changed = false
                            for (index in 0 until length) {
                                // Example: counts [2, 0, 0] against flags [false, true, false]
                                // give ADD, REMOVE, NO_OP and update the flags to [true, false,
                                // false]; counts [0] against [false] give only NO_OP, so changes
                                // becomes null.
                                val observed = counts[index] > 0L
                                val flags = states.observed as BooleanArray
                                val change: TriggerChange
                                if (observed != flags[index]) {
                                    flags[index] = observed
                                    change = if (observed) TriggerChange.ADD else TriggerChange.REMOVE
                                    changed = true
                                } else {
                                    change = TriggerChange.NO_OP
                                }
                                changes[index] = change
                            }
                            // An array holding only NO_OP entries is dropped, so no transaction is
                            // started for it.
                            if (!changed) {
                                changes = null
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                    if (changes != null) {
                        // The task gets the change array and the transactor; after it runs, state
                        // 2 only rethrows a failure and returns Unit.
                        val task = SyncTriggersTask(changes, tracker, transactor, null)
                        argument = null
                        label = 2
                        if (transactor.runTransaction(TransactionMode.IMMEDIATE, task, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                Unit
            }
        }
    }
}
