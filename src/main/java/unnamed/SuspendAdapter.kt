/*
 * Calls a stored suspend function with a value unpacked according to kind and emits the result to
 * the collecting flow.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

public class SuspendAdapter(
    private val function: Function<*>,
    private val kind: Int
) {

    constructor(function: suspend (Any?, Any?, Any?) -> Any?) : this(function, 1)

    @Suppress("UNCHECKED_CAST")
    suspend fun FlowCollector<Any?>.adapt(value: Any?) {
        val result = when (kind) {
            // The value is passed on as the only argument
            0 -> {
                (function as suspend (Any?) -> Any?)(value)
            }
            // value must be an array of at least three elements, or the cast or indexing throws;
            // the secondary constructor always selects this kind.
            1 -> {
                val arguments = value as Array<Any?>
                (function as suspend (Any?, Any?, Any?) -> Any?)(arguments[0], arguments[1], arguments[2])
            }
            else -> {
                val arguments = value as Array<Any?>
                (function as suspend (Any?, Any?) -> Any?)(arguments[0], arguments[1])
            }
        }
        emit(result)
    }
}
