/*
 * Opens the stream a meeting highlight is copied from (MeetingHighlightStore.saveHighlight).
 */
package unnamed

import android.content.ContentResolver
import android.net.Uri
import java.io.InputStream

class UriStreamOpener(private val resolver: ContentResolver, private val uri: Uri) {
    fun invoke(): InputStream = resolver.openInputStream(uri) ?: throw IllegalStateException("Unable to open $uri")
}
