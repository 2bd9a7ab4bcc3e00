/*
 * Values for the JSON replies the chat hub hands to the web pages: maps, collections and arrays
 * become JSON objects and arrays (org.json's own wrapping); null becomes JSON null. Also the editor
 * page's helpers: which bridge methods the remote desktop viewer may call, clearing the local
 * tunnel's cookies, mapping a local editor URL to its asset, and checking a list reply. And the
 * digest the office original store checks its files by.
 */
package unnamed

import android.webkit.CookieManager
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URI
import java.security.MessageDigest
import java.util.Arrays
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RemoteDesktopUtils {
    // Returns the byte count and SHA-256 digest of the file.
    @JvmStatic
    fun computeFileDigest(file: File): CacheEntry {
        val fileInputStream = FileInputStream(file)

        val stream = BufferedInputStream(fileInputStream, 8192)

        return stream.use { input ->
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(8192)
            var totalBytes = 0L

            var read: Int
            while (input.read(buffer).also { read = it } != -1) {
                totalBytes += read.toLong()
                messageDigest.update(buffer, 0, read)
            }

            val digest = messageDigest.digest()
            val builder = StringBuilder()

            var count: Int
            builder.append("")
            count = 0
            for (value in digest) {
                count++
                if (count > 1) builder.append("")

                val formatted = String.format("", *Arrays.copyOf(arrayOf<Any>(value), 1)).toString()
                builder.append(formatted)
            }

            builder.append("")
            val hex = builder.toString()
            CacheEntry(totalBytes, hex, null)
        }
    }

    // Converts maps and lists recursively into their JSON counterparts.
    @JvmStatic
    @Throws(JSONException::class)
    fun toJsonValue(value: Any?): Any? {
        return when {
            value == null -> JSONObject.NULL

            value is Map<*, *> -> {
                val obj = JSONObject()

                for (entry in value.entries) {
                    val key = entry.key
                    val entryValue = entry.value
                    obj.put(key.toString(), toJsonValue(entryValue))
                }

                obj
            }

            value is List<*> -> {
                val array = JSONArray()

                for (item in value) {
                    array.put(toJsonValue(item))
                }

                array
            }

            else -> {
                value
            }
        }
    }

    @JvmStatic
    fun isSupportedBridgeMethod(method: String, args: JSONObject?): Boolean {

        when (method) {
            "trackPageView" -> return true
            "connectRemoteDesktop" -> return true
            "getAppLanguage" -> return true
            "getKeyboardStatus" -> return true
            "_dsb.hasNativeMethod" -> return true
            "setModalPresentation" -> return true
            "closeRemoteDesktop" -> return true
            "onWebContentReady" -> return true
            "onNavigate" -> {
                val value = args?.opt("")

                if (value == -1
                    || value == -1.0)
                    return true
            }

            "_dsb.dsinit" -> return true
            "trackClick" -> return true
        }

        return false
    }

    // Expires every cookie set for the local host.
    @JvmStatic
    fun clearLocalCookies() {
        try {
            val cookieManager = CookieManager.getInstance()
            val cookie = cookieManager.getCookie("http://127.0.0.1")

            if (cookie != null) {
                val parts = StringUtils.split(cookie, charArrayOf())
                val names = ArrayList<String>(parts.size)

                for (part in parts) {
                    names.add(StringUtils.trimEnd(StringUtils.substringBefore(part, '=')).toString())
                }

                val nonEmptyNames = ArrayList<String>()

                for (name in names) {
                    if (name.length > 0) nonEmptyNames.add(name)
                }

                val iterator = nonEmptyNames.iterator()

                var expired: String
                while (iterator.hasNext()) {
                    expired = iterator.next() + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/"
                    cookieManager.setCookie("http://127.0.0.1", expired)
                    cookieManager.setCookie("http://127.0.0.1", expired + "; Domain=127.0.0.1")
                }
            }

            cookieManager.flush()
        } catch (exception: Exception) {
            Logger4.instance.w("" + "remote_desktop_cookie_clear_failed: " + exception.message)
        }
    }

    // Maps a local editor URL to its asset path; returns null for other URLs or unsafe path segments.
    @JvmStatic
    fun toEditorAssetPath(url: String): String? {
        var uri: URI
        try {
            uri = URI(url)
        } catch (e: Exception) {
            return null
        }

        if (uri.scheme != "http" ||
                uri.host != "" ||
                uri.port != -1 ||
                uri.rawUserInfo != null) {
            return null
        }

        var path = StringUtils.trimEnd((uri.rawPath ?: "").removePrefix("/"), "/")
        if (path.length == 0) {
            path = "index.html"
        }

        if (StringUtils.contains(path, '\\')) return null

        val segments = StringUtils.split(path, charArrayOf())

        if (segments.isNotEmpty()) {
            for (segment in segments) {
                if (segment != ".." &&
                    segment != "." &&
                    segment.length != 0 &&
                    !StringUtils.contains(segment, '%')
                ) continue
                return null
            }
        }

        return "web/editor/".plus(path)
    }

    @JvmStatic
    fun validateListResponse(response: String): String {
        try {
            val obj = JSONObject(response)
            if (obj.optString("status") == "success") {
                if (!obj.has("data")) {
                    return errorResponse("Missing list response", 502)
                } else if (obj.isNull("data")) {
                    return successResponse(emptyList<Any?>())
                } else if (obj.opt("data") !is JSONArray) {
                    return errorResponse("Invalid list response", 502)
                }
            }

            return response
        } catch (exception: Exception) {
            return errorResponse("Invalid list response", 502)
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun successResponse(data: Any?): String =
        FormatHelper.jsonObjectOf("code", 200, "status", "success").put("data", toJsonValue(data)).toString()

    @JvmStatic
    fun errorResponse(message: String, code: Int): String {
        val obj = FormatHelper.jsonObjectOf("code", code, "status", "failed").put("data", toJsonValue(emptyMap<String, Any?>()))
        obj.put("message", message)
        return obj.toString()
    }
}
