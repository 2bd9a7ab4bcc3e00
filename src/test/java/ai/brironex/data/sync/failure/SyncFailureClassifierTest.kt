package ai.brironex.data.sync.failure

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import unnamed.UnauthorizedSessionException

class SyncFailureClassifierTest {
    private fun httpError(code: Int, retryAfter: String?): HttpException {
        val raw = okhttp3.Response.Builder()
            .request(Request.Builder().url("http://127.0.0.1/mobile/content/upload").build())
            .protocol(Protocol.HTTP_1_1).code(code).message("refused")
            .apply { retryAfter?.let { header("Retry-After", it) } }
            .build()
        return HttpException(Response.error<Any>("{}".toResponseBody(), raw))
    }

    @Test
    fun httpErrorsKeepTheirCodeAndOnlyASecondsRetryAfter() {
        assertEquals(SyncFailure.Remote(httpCode = 503, retryAfterMillis = 30_000), SyncFailureClassifier.classify(httpError(503, " 30 ")))
        assertEquals(SyncFailure.Remote(httpCode = 429), SyncFailureClassifier.classify(httpError(429, "Wed, 21 Oct 2026 07:28:00 GMT")))
        assertEquals(SyncFailure.Remote(httpCode = 401), SyncFailureClassifier.classify(UnauthorizedSessionException()))
    }

    @Test
    fun socketErrorsKeepTheirReasonBeforeTheGeneralIoCase() {
        assertEquals(SyncFailure.Network(SyncNetworkFailureReason.TIMEOUT), SyncFailureClassifier.classify(SocketTimeoutException()))
        assertEquals(SyncFailure.Network(SyncNetworkFailureReason.DNS), SyncFailureClassifier.classify(UnknownHostException()))
        assertEquals(SyncFailure.Network(SyncNetworkFailureReason.CONNECTION), SyncFailureClassifier.classify(ConnectException()))
        assertEquals(SyncFailure.Network(SyncNetworkFailureReason.IO), SyncFailureClassifier.classify(IOException()))
        assertEquals(SyncFailure.Unexpected, SyncFailureClassifier.classify(IllegalStateException()))
    }
}
