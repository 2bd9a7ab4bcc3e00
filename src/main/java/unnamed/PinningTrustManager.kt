/*
 * The trust of a pinned TLS connection (TlsPinning.parseCertificatePin): the server is trusted
 * only when the SHA-256 hash of its certificate is the pinned one; any other certificate fails the
 * handshake with "tls_pin_mismatch", which performPinnedHandshake reports as fingerprint_mismatch.
 */
package unnamed

import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

class PinningTrustManager(private val sha256: ByteArray) : X509TrustManager {
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        val certificate = chain?.firstOrNull() ?: throw CertificateException("tls_pin_mismatch")
        if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(certificate.encoded), sha256)) {
            throw CertificateException("tls_pin_mismatch")
        }
    }

    /** Only a client's side of a connection is pinned; no client certificate is trusted. */
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        throw CertificateException("tls_pin_mismatch")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}
