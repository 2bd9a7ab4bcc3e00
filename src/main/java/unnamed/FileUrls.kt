/*
 * A desktop path as a file: URL, the id under which the desktop's note view opens a file
 * (NativeBridge.openDesktopFile). Windows separators become slashes, e.g. C:\docs\a b.txt gives
 * file:///C:/docs/a%20b.txt.
 */
package unnamed

import android.net.Uri

object FileUrls {
    fun toFileUrl(path: String): String {
        val normalized = path.replace('\\', '/')
        return Uri.Builder().scheme("file").authority("")
            .path(if (normalized.startsWith("/")) normalized else "/$normalized").build().toString()
    }
}
