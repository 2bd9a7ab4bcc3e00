package unnamed

import java.io.IOException

/**
 * Thrown from an OkHttp interceptor when the stored session no longer matches the request's
 * account, so it must be an IOException for OkHttp to hand it to the caller. The sync failure
 * classifier reads it as HTTP 401.
 */
class UnauthorizedException : IOException("Unauthorized session")
