/*
 * A recording's recognition result as a note shows it: the title the desktop gave, whether
 * recognition succeeded, and whether the desktop was already asked to process it again.
 */
package unnamed

data class Request2(val title: String?, val isSuccess: Boolean, val reprocessRequested: Boolean = false)
