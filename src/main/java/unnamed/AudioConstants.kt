/*
 * Turns a desktop path into one segment of an embedded page id ("workbook:<segment>"): the path
 * URL-encoded, so that its slashes, '#' and '?' cannot split the id or start a fragment.
 */
package unnamed

import android.net.Uri

object AudioConstants {
    fun toIdSegment(path: String): String = Uri.encode(path)
}
