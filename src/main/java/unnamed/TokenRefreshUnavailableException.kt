/*
 * A 401 could not be recovered because the token refresh failed for now.
 */
package unnamed

import java.io.IOException

class TokenRefreshUnavailableException(message: String) : IOException(message)
