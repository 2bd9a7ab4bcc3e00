/*
 * A hub reply outside 2xx: its HTTP status and the hub's error code.
 */
package unnamed

import java.io.IOException

class ApiException(@JvmField val code: Int, message: String) : IOException(message)
