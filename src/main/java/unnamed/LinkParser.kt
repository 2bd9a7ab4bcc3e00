/*
 * Finds the first http or https link in shared text, for the share import to send a link to the
 * desktop.
 */
package unnamed

import android.util.Patterns

object LinkParser {
    @JvmStatic
    fun findUrl(text: String): String? {
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find()) {
            val url = matcher.group()
            if (url.startsWith("http://", true) || url.startsWith("https://", true)) return url
        }
        return null
    }
}
