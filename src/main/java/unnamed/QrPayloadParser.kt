/*
 * Reads a scanned or linked binding code: a bare scan-code login token (three dot-separated
 * parts), or a binding link exampleapp://app/bind?... carrying a legacy scan_token, or a
 * platform config URL and binding code. Anything else is refused with IllegalArgumentException.
 */
package unnamed

import java.net.URI
import java.net.URLDecoder

object QrPayloadParser {
    @JvmStatic
    fun parse(text: String): BindingRequest? {
        val trimmed = text.trim()
        val size = trimmed.toByteArray(Charsets.UTF_8).size
        if (size !in 1..4096) {
            throw IllegalArgumentException("Invalid binding QR")
        }
        if (trimmed.startsWith("", false)) {
            // A value with exactly two dots is taken as a token.
            val dots = trimmed.count { it == '.' }
            if (dots == 2) {
                return RawQrPayload(trimmed)
            }
        }
        val parsed = runCatching { URI(trimmed) }
        if (parsed.exceptionOrNull() != null) {
            throw IllegalArgumentException("Invalid binding QR")
        }
        val uri = parsed.getOrThrow()
        if (!(uri.scheme == "exampleapp" && uri.rawAuthority == "app"
                    && uri.rawPath == "/bind" && uri.rawFragment == null)
        ) {
            throw IllegalArgumentException("Invalid binding QR")
        }
        val fields = LinkedHashMap<String?, String?>()
        val rawQuery = uri.rawQuery
        for (part in (rawQuery ?: "").split(*charArrayOf())) {
            if (!part.contains('=')) {
                throw IllegalArgumentException("Invalid binding QR")
            }
            if (fields.put(decodeComponent(part.substringBefore('=')), decodeComponent(part.substringAfter('=', part))) != null) {
                throw IllegalArgumentException("Duplicate binding field")
            }
        }
        // Only the legacy format carries none of the current protocol fields.
        if (fields.keys.none { setOf<String?>("", "config_url", "binding_code").contains(it) }) {
            if (fields.containsKey("scan_token")) {
                val token = fields.getValue("scan_token")
                if (!token.isNullOrBlank()) {
                    return RawQrPayload(token)
                }
                throw IllegalArgumentException("Invalid legacy binding")
            }
        }
        if (fields.keys == setOf<String?>("", "config_url", "binding_code") && fields[""] == "1") {
            val configUrl = normalizeConfigUrl(fields.getValue("config_url")!!)
            val bindingCode = fields.getValue("binding_code")!!
            if (isValidBindingCode(bindingCode)) {
                return if (configUrl == "https://api.platform.example/mobile/platform-config") {
                    BindQrPayload(bindingCode)
                } else {
                    AuthQrPayload(configUrl, bindingCode)
                }
            }
            throw IllegalArgumentException("Invalid binding code")
        }
        throw IllegalArgumentException("Unsupported binding protocol")
    }

    @JvmStatic
    fun decodeComponent(value: String): String? {
        val decoded = runCatching { URLDecoder.decode(value, "UTF-8") }
        if (decoded.exceptionOrNull() == null) {
            return decoded.getOrThrow()
        }
        throw IllegalArgumentException("Invalid binding encoding")
    }

    /** A config URL must be https; a trailing slash is dropped. */
    private fun normalizeConfigUrl(url: String): String {
        val uri = URI(url.trim())
        require(uri.scheme == "https" && !uri.host.isNullOrEmpty()) { "Invalid config URL" }
        return uri.toString().trimEnd('/')
    }

    /** Binding codes are 6 to 128 letters, digits, '-' or '_'. */
    private fun isValidBindingCode(code: String) = code.length in 6..128 && code.all { it.isLetterOrDigit() || it == '-' || it == '_' }
}
