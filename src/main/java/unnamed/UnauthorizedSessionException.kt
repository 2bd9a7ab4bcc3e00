/*
 * A request had no credentials of its own session to be sent with.
 */
package unnamed

import java.io.IOException

class UnauthorizedSessionException : IOException("Unauthorized session")
