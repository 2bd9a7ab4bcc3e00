/*
 * Opens and caches the app database per file path, performs TLS 1.3 client handshakes that trust
 * only a certificate whose SHA-256 hash is supplied, and holds helpers for hashing, response
 * copies, header filtering and file extensions. performPinnedHandshake
 * builds the engine from parseCertificatePin and hands it to awaitHandshake, which wraps the
 * transport in a TlsEngineChannel. Each failure path closes what it opened. Cancellation passes
 * through unchanged, and other errors become ServiceException codes.
 */
package unnamed

import androidx.room.Room
import okhttp3.Response

import ai.brironex.data.db.BrironexDatabase
import android.content.Context
import java.security.MessageDigest
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class TlsPinning {
    fun getDatabase(context: Context): BrironexDatabase {
        val absolutePath = context.getDatabasePath("remiodb").absolutePath
        // The lock on the shared map (the one WorkspaceContainer takes) makes check-then-insert
        // atomic, so concurrent callers for the same path share one database instead of building two.
        synchronized(BrironexDatabase.instances) {
            val instances = BrironexDatabase.instances
            var database = instances[absolutePath]
            if (database == null) {
                val applicationContext = context.applicationContext
                val builder = Room.databaseBuilder(applicationContext, BrironexDatabase::class.java, "remiodb")
                builder.addMigrations(BrironexDatabase.MIGRATION_1_2, BrironexDatabase.MIGRATION_2_3, BrironexDatabase.MIGRATION_3_4, BrironexDatabase.MIGRATION_4_5, BrironexDatabase.MIGRATION_5_6, BrironexDatabase.MIGRATION_6_7)
                database = builder.build()
                instances[absolutePath] = database
            }
            return database as BrironexDatabase
        }
    }

    /**
     * Returns a fresh, empty map ordered by natural key order on every call.
     */
    fun newSortedMap(): Any = TreeMap<Any, Any>()

    // Runs the handshake with a timeout and checks the negotiated ALPN protocol; the channel is closed on failure
    suspend fun awaitHandshake(engine: SSLEngine, transport: ByteChannel, scope: CoroutineScope, alpn: String?): Any? {
        val channel = TlsEngineChannel(engine, transport, scope)
        try {
            // The wait is 10 000 ms, which is 10 seconds.
            ListUtils.withTimeoutOrFail(10_000L, "handshake_timeout") {
                channel.handshakeDone.await()
            }
            // Throws if the coroutine was cancelled while the handshake was finishing, which sends
            // control to the catch block and closes the channel.
            coroutineContext.ensureActive()
            if (alpn != null) {
                val applicationProtocol = engine.applicationProtocol
                // An empty negotiated protocol counts as none, so requesting "h2" when the peer
                // picked nothing fails with alpn_mismatch.
                val negotiated = if (applicationProtocol == null || applicationProtocol.length <= 0) null else applicationProtocol
                if (negotiated != alpn) throw ServiceException("alpn_mismatch")
            }
            return channel
        } catch (e: Exception) {
            // Any exception, cancellation included, closes the channel before it is rethrown.
            channel.close()
            throw e
        }
    }

    // Opens a TLS 1.3 client engine that trusts only the pinned certificate; the transport is closed on failure
    suspend fun performPinnedHandshake(transport: ByteChannel, pinSha256: String, scope: CoroutineScope, alpn: String?): Any? {
        var failure: Exception? = null
        try {
            val sslContext = SSLContext.getInstance("TLS")
            val trustManager = parseCertificatePin(pinSha256)
            sslContext.init(null, arrayOf<X509TrustManager?>(trustManager), null)
            val engine = sslContext.createSSLEngine()
            engine.useClientMode = true
            val supportedProtocols = engine.supportedProtocols
            // Older protocol versions are never enabled; engines without TLS 1.3 end with
            // tls_unavailable.
            if ("TLSv1.3" in supportedProtocols) {
                engine.enabledProtocols = arrayOf("TLSv1.3")
                if (alpn != null) {
                    val sslParameters = engine.sslParameters
                    sslParameters.applicationProtocols = arrayOf(alpn)
                    engine.sslParameters = sslParameters
                }
                return awaitHandshake(engine, transport, scope, alpn)
            }
            throw ServiceException("tls_unavailable")
        } catch (e: CancellationException) {
            transport.close()
            throw e
        } catch (e: Exception) {
            failure = e
        }
        // Reached only from the Exception catch, so failure is non-null here.
        transport.close()
        if (failure is ServiceException) throw failure
        var pinMismatch = false
        // Walks the cause chain until a null cause, so a pin mismatch wrapped by the TLS stack is
        // still found and reported as fingerprint_mismatch.
        for (cause in generateSequence<Throwable>(failure) { it.cause }) {
            if (cause.message == "tls_pin_mismatch") { pinMismatch = true; break }
        }
        throw ServiceException(if (pinMismatch) "fingerprint_mismatch" else "handshake_failed", failure)
    }

    companion object {
        @JvmField
        var sInstance: TlsPinning? = null
        @JvmField
        val DEFAULT_INSTANCE = TlsPinning()
        @JvmField
        val ALTERNATE_INSTANCE = TlsPinning()

        @JvmStatic
        fun fingerprintOf(vararg parts: String): String {
            // A NUL separator keeps ("ab","c") and ("a","bc") from hashing the same. The digest
            // formats to 64 lowercase hex characters.
            val bytes = parts.joinToString("\u0000").toByteArray(kotlin.text.Charsets.UTF_8)
            return MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { String.format("%02x", it) }
        }

        @JvmStatic
        fun withoutResponseBody(response: Response?): Response? {
            var result = response
            // A null response, or one without a body, is returned unchanged.
            if (response?.body != null) {
                val builder = response.newBuilder()
                builder.body(null)
                result = builder.build()
            }
            return result
        }

        @JvmStatic
        fun isEndToEnd(s: String?): Boolean = !"Connection".equals(s, ignoreCase = true) && !"Keep-Alive".equals(s, ignoreCase = true) && !"Proxy-Authenticate".equals(s, ignoreCase = true) && !"Proxy-Authorization".equals(s, ignoreCase = true) && !"TE".equals(s, ignoreCase = true) && !"Trailers".equals(s, ignoreCase = true) && !"Transfer-Encoding".equals(s, ignoreCase = true) && !"Upgrade".equals(s, ignoreCase = true)

        @JvmStatic
        fun hasDocumentExtension(fileName: String): Boolean {
            // "report.DOCX" gives "docx"; a name without a dot gives an empty extension.
            val extension = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
            return WordPreviewFiles.documentExtensions.contains(extension)
        }

        @JvmStatic
        fun parseCertificatePin(pin: String): PinningTrustManager? {
            // Exactly 64 hex digits, which is the 32-byte length of a SHA-256 hash, in either
            // case.
            val pattern = Pattern.compile("[a-fA-F0-9]{64}")
            return if (pattern.matcher(pin).matches()) {
                // Each pair of hex digits becomes one byte, so "ff" parses to 255 and is stored as
                // -1.
                val bytes = pin.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                PinningTrustManager(bytes)
            } else {
                Logger2.fail("Invalid certificate SHA256")
                null
            }
        }
    }
}
