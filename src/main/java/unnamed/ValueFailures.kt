/*
 * The same rejection as ValueErrors, under the name that these callers use.
 */
package unnamed

object ValueFailures {
    @JvmStatic
    fun reject(value: Any?, message: String): Nothing = ValueErrors.reject(value, message)
}
