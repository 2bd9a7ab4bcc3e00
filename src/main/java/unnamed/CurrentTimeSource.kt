/* The clock RealtimeEventCache reads: the current time in milliseconds. */
package unnamed

object CurrentTimeSource : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
