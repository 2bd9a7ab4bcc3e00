/* The pause RecordingExporter takes between tries: sleeps the given number of milliseconds. */
package unnamed

object Delayer : (Long) -> Unit {
    override fun invoke(delayMs: Long) = Thread.sleep(delayMs)
}
