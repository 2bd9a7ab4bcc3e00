/*
 * Turns a desktop path into one segment of an embedded page id ("workbook:<segment>"), encoded so
 * that separators in the path cannot end the segment.
 */
package unnamed

import android.net.Uri

object AudioConstants {
    fun toIdSegment(path: String): String = Uri.encode(path)
}
