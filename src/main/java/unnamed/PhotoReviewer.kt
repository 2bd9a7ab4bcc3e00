/*
 * Prepares captured photos for their upload (CaptureUploadLambda): the result maps each capture
 * that got a prepared copy to it, and null means nothing was prepared because the upload target no
 * longer holds. The page-photo review on the paired desktop (PagePhotoOptimizer, PhotoInspectionTask,
 * PagePhotoProcessor) is not in the build, so no capture gets a copy and each is uploaded as taken.
 */
package unnamed

import ai.brironex.MainActivity
import android.net.Uri
import java.io.File
import kotlin.coroutines.Continuation

class PhotoReviewer(
    @JvmField val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>? = null,
    @Suppress("UNUSED_PARAMETER") kind: Int = 0,
) {
    @Suppress("UNUSED_PARAMETER")
    fun optimizePhotos(captures: List<Uri>, account: String, desktopId: String?, isCurrent: Function0<*>): Map<Uri, PhotoResource>? {
        if (isCurrent.invoke() != true) return null
        return emptyMap()
    }
}

/** A capture's prepared copy: the uri its note is created from and the file that holds it. */
class PhotoResource(@JvmField val source: Uri, @JvmField val file: File)
