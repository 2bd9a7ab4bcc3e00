/*
 * Maps a thrown error to a SyncFailure: HTTP errors become Remote with their status and any
 * Retry-After delay, socket and IO errors become Network with a reason, and anything else becomes
 * Unexpected.
 */
package ai.brironex.data.sync.failure

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException
import unnamed.UnauthorizedException

internal object SyncFailureClassifier {
    /**
     * The specific socket exceptions are matched before IOException, which they extend, so they
     * keep their own reason; UnauthorizedException is matched before HttpStatusException and
     * always maps to 401 with no delay.
     */
    fun classify(error: Throwable): SyncFailure =
        when (error) {
            is UnauthorizedException -> SyncFailure.Remote(httpCode = HTTP_UNAUTHORIZED)
            is HttpException -> SyncFailure.Remote(
                httpCode = error.code(),
                retryAfterMillis = parseRetryAfterMillis(error.response()?.headers()?.get("Retry-After")),
            )
            is SocketTimeoutException -> SyncFailure.Network(SyncNetworkFailureReason.TIMEOUT)
            is UnknownHostException -> SyncFailure.Network(SyncNetworkFailureReason.DNS)
            is ConnectException,
            is NoRouteToHostException,
            is SocketException,
            -> SyncFailure.Network(SyncNetworkFailureReason.CONNECTION)
            is IOException -> SyncFailure.Network(SyncNetworkFailureReason.IO)
            else -> SyncFailure.Unexpected
        }

    // Retry-After is given in seconds; clamp instead of overflowing when converting to millis.
    private fun parseRetryAfterMillis(value: String?): Long? {
        // Blank, non-numeric or negative values give null, so a date-form Retry-After yields no
        // delay; surrounding spaces are trimmed first.
        val seconds = value?.trim()?.toLongOrNull()?.takeIf { it >= 0L } ?: return null
        if (seconds > Long.MAX_VALUE / 1_000) return Long.MAX_VALUE
        // For example, "30" gives 30000.
        return seconds * 1_000L
    }

    private const val HTTP_UNAUTHORIZED = 401
}
