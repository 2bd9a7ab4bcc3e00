/*
 * Implements several flow operators in one collector class. Each constructor picks the mode and
 * packs that mode's state into the untyped downstream, primary and secondary fields, and emit
 * casts them back according to kind. The ValueRef and FlagRef objects passed in are mutated by
 * emit, so the distinct and skip modes carry state from one emission to the next.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Collector shared by several flow operators; [kind] selects the behaviour:
 * 0 skips values equivalent to the previous one, 1 skips values while a predicate holds,
 * 2 emits the result of [QueryRunner.execute] for each value, 3 emits through
 * [UndispatchedCalls.runUndispatched] in another context.
 */
class OperatorCollector : FlowCollector<Any?> {
    /**
     * Never changes after construction, so every emit on an instance takes the same branch and the
     * casts below match what that constructor stored.
     */
    @JvmField val kind: Int
    @JvmField val downstream: Any?
    @JvmField val primary: Any?
    @JvmField val secondary: Any?

    constructor(downstream: FlowCollector<Any?>, context: ExecutionContext) {
        kind = 3
        primary = context
        // The context's element count is kept so that it can be handed to runUndispatched with
        // every value.
        secondary = ThreadContexts.countElements(context)
        // Mode 3 passes a suspend function, not a collector, to runUndispatched, so
        // downstream.emit is wrapped here.
        val emitBlock: suspend (Any?) -> Unit = { downstream.emit(it) }
        this.downstream = emitBlock
    }

    constructor(downstream: FlowCollector<Any?>, action: QueryAction, target: QueryTarget) {
        kind = 2
        this.downstream = downstream
        primary = action
        secondary = target
    }

    constructor(matched: FlagRef, downstream: FlowCollector<Any?>, predicate: suspend (Any?) -> Boolean) {
        kind = 1
        primary = matched
        this.downstream = downstream
        secondary = predicate
    }

    constructor(operator: DistinctOperator, previous: ValueRef, downstream: FlowCollector<Any?>) {
        kind = 0
        primary = operator
        secondary = previous
        this.downstream = downstream
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val previous = secondary as ValueRef
                val operator = primary as DistinctOperator
                val last = previous.value
                // NO_VALUE means nothing has been emitted yet, so the first value always passes.
                // For example, 1, 1, 2 emits 1 and then 2.
                if (last === FlowMarkers.NO_VALUE || !operator.areEquivalent(last, value)) {
                    previous.value = value
                    (downstream as FlowCollector<Any?>).emit(value)
                }
            }
            1 -> {
                // Once one value fails the predicate, the flag stays true and later values pass
                // unchecked. For example, with the predicate it < 3, the values 1, 4, 2 emit 4 and
                // then 2.
                if ((primary as FlagRef).value) {
                    (downstream as FlowCollector<Any?>).emit(value)
                    return
                }
                val predicate = secondary as suspend (Any?) -> Boolean
                if (predicate(value)) {
                    return
                }
                (primary as FlagRef).value = true
                (downstream as FlowCollector<Any?>).emit(value)
            }
            2 -> {
                val collector = downstream as FlowCollector<Any?>
                val action = primary as QueryAction
                val target = secondary as QueryTarget
                // The runner takes its continuation before the two flags.
                val result = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    QueryRunner.execute(target, action, continuation, true, false)
                }
                // The incoming value is never passed to the runner: each emission triggers a new
                // execution, and that result is emitted in its place.
                collector.emit(result)
            }
            else -> {
                // The value goes to the wrapped downstream emit through runUndispatched, using the
                // stored context and element count.
                UndispatchedCalls.runUndispatched(
                    primary as ExecutionContext,
                    value,
                    secondary,
                    downstream as suspend (Any?) -> Unit
                )
            }
        }
    }
}
