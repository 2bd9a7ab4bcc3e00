/*
 * The app's log (LogForest) under the name Logger3. error, warn and report... write a log line
 * and return; fail, failWith and unexpected throw.
 */
package unnamed

object Logger3 : LogForest() {
    @JvmStatic fun error(message: String) = e(message)

    @JvmStatic fun warn(message: String) = w(message)

    @JvmStatic fun reportStateError(message: String) = e(message)

    @JvmStatic fun reportProtocolError(message: String) = e(message)

    @JvmStatic fun fail(): Nothing = throw IllegalStateException()

    @JvmStatic fun fail(message: String): Nothing = Errors.fail(message)

    /** Fails with prefix, then value, then suffix. */
    @JvmStatic fun failWith(value: Any?, prefix: String, suffix: String): Nothing = Errors.fail(prefix + value + suffix)

    @JvmStatic fun unexpected(): Nothing = Errors.unreachable()
}
