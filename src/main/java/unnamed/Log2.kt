/*
 * The app's log (LogForest) under the name Log2. logUnsupported writes a warning and returns;
 * fail and the no-such-element helpers throw.
 */
package unnamed

object Log2 : LogForest() {
    @JvmStatic fun logUnsupported() = w("Unsupported operation")

    /** Fails with the parts joined into one message. */
    @JvmStatic fun fail(vararg parts: Any?): Nothing = Errors.fail(parts.joinToString(""))

    @JvmStatic fun noSuchElement(): Nothing = throw NoSuchElementException()

    @JvmStatic fun throwNoSuchElement(): Nothing = noSuchElement()
}
