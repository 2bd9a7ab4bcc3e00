package unnamed

import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Flow collector whose behaviour is chosen by [kindId]; [source] and [downstream]
 * hold the objects each kind works on.
 */
class GuardedFlowCollector(
    val source: Any,
    val kindId: Int,
    val downstream: Any
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kindId) {
            // Forwards the value, remembering any exception thrown while doing so
            0 -> {
                // The exception is stored in downstream before rethrowing, so it stays readable
                // once the flow ends.
                try { (source as FlowCollector<Any?>).emit(value) }
                catch (t: Throwable) { (downstream as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element = t; throw t }
            }

            // Stops the flow at the first value matching the predicate, keeping that value
            1 -> {
                if ((source as suspend (Any?) -> Boolean)(value)) {
                    (downstream as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element = value
                    // Throwing stops collection at the first match, so later values are never
                    // tested; this collector travels with the exception.
                    throw AbortFlowException(this)
                }
            }

            // Runs the action on the value, then forwards the value itself
            2 -> {
                (downstream as suspend (Any?) -> Any?)(value)
                (source as FlowCollector<Any?>).emit(value)
            }

            // Resolves each emitted list on the IO dispatcher and forwards the result
            3 -> {
                val items = value as List<*>
                // Only the loading runs on IO; the result is emitted back in the collector's own
                // context.
                val result = withContext(Dispatchers.IO) {
                    (downstream as NoteRepository).loadNotes(items)
                }
                (source as FlowCollector<Any?>).emit(result)
            }

            // Reports the emitted state for the work spec to the listener
            else -> (source as WorkSpecListener).onChanged(downstream as WorkSpec, value as ChangeEvent)
        }
    }
}
