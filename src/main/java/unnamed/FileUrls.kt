/*
 * A desktop path as a file: URL (WebViewFeatures.toFileUri), the id under which the desktop's note
 * view opens a file (NativeBridge.openDesktopFile). Backslashes become slashes and every UTF-8 byte
 * outside the URI's unreserved, sub-delimiter and ":@/" characters is percent-encoded, e.g.
 * C:\docs\a b.txt gives file://C:/docs/a%20b.txt.
 */
package unnamed

object FileUrls {
    private const val ALLOWED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!$&'()*+,;=:@/"

    fun toFileUrl(path: String): String {
        val builder = StringBuilder("file://")
        for (b in path.replace('\\', '/').toByteArray(Charsets.UTF_8)) {
            val c = b.toInt().toChar()
            if (b >= 0 && c in ALLOWED) builder.append(c) else builder.append('%').append(String.format("%02X", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}
