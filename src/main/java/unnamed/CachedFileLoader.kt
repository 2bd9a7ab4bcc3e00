/*
 * Loads one image for a URI through the supplied loader and adds its file to the shared pending
 * set. The result is cached only while the scope is active and PhotoReviewer.isWithinTimeout
 * accepts minSize and maxSize.
 */
package unnamed

import android.net.Uri
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope

internal class CachedFileLoader(
    private val scope: CoroutineScope,
    private val loader: suspend (Uri) -> ImageData?,
    private val uri: Uri,
    private val pendingFiles: ConcurrentHashMap.KeySetView<File, Boolean>,
    private val cache: ConcurrentHashMap<Uri, ImageData>,
    private val minSize: Long,
    private val maxSize: Long,
) {
    suspend fun load() {
        val data = loader(uri)
        if (data != null) {
            // The file is tracked even when caching is skipped. A null load leaves both shared
            // collections untouched.
            pendingFiles.add(data.file)
            if (AndroidUtils.isScopeActive(scope) && PhotoReviewer.isWithinTimeout(minSize, maxSize)) {
                cache[uri] = data
            }
        }
    }
}
