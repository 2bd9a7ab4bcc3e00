/*
 * A recording's recognition result as a note shows it: the title the desktop gave and whether
 * recognition succeeded.
 */
package unnamed

data class Request2(val title: String?, val isSuccess: Boolean)
