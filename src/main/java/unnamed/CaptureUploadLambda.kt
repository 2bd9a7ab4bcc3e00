/*
 * Uploads a batch of captures. It checks that the target still belongs to the signed-in account
 * and that the activity is live, then has PhotoReviewer prepare the captures and launches an
 * ImageUploadJob in the view model scope. It waits for that job on the IO dispatcher. The check
 * runs again after preparation, and if it fails then, the prepared files are deleted instead of
 * uploaded. NoteFileMapper is attached to the job's completion with the prepared map.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.ui.main.ImageUploadJob
import android.net.Uri
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class CaptureUploadLambda(
    private val activity: MainActivity,
    private val captures: List<Uri>,
    private val target: CaptureUploadTarget,
    private val file: File?,
    private val keepOriginal: Boolean
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        if (isUploadStillValid(target, activity)) {
            // A null result means nothing was prepared, and the method ends without uploading or
            // deleting.
            val copied = PhotoReviewer(activity, null, 30).optimizePhotos(captures, target.account, target.desktopId, IsCurrentCheck(target, activity)) as Map<*, *>?
            if (copied != null) {
                if (isUploadStillValid(target, activity)) {
                    val viewModel = activity.viewModel
                    val xp = activity.imagePickerHelper
                    val isHeicCompress = file != null
                    // Keeps the prepared map's keys but reduces each value to its PhotoResource
                    // source.
                    val status = (copied as Map<Uri, *>).mapValues { (it.value as PhotoResource).source }
                    // With a file, the first capture maps to it alone; without one, the existing
                    // shared map is passed.
                    val analysisStatus = if (file != null) {
                        Collections.singletonMap(CollectionUtils.firstOf(captures), file)
                    } else {
                        emptyMap()
                    }

                    val job = CoroutineLauncher.launch(
                        viewModel.viewModelScope, null, null,
                        { ImageUploadJob(isHeicCompress, captures, viewModel, { CaptureUploadCallback(file, activity, keepOriginal, target).invoke(it) }, target, xp, activity, status, analysisStatus)() }, 3
                    )
                    job.invokeOnCompletion { NoteFileMapper(copied, 1).invoke(it) }
                    // Suspends until the job completes, so invoke returns only after the upload
                    // ends.
                    // SuspendBlockTask kind 11: waits for the job.
                    CoroutineLauncher.withContext(Dispatchers.IO) { job.join() }
                } else {
                    // The target no longer matches the current account: discard the copied files.
                    val iterator = copied.values.iterator()
                    while (iterator.hasNext()) {
                        (iterator.next() as PhotoResource).file.delete()
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun isUploadStillValid(
            target: CaptureUploadTarget,
            activity: MainActivity
        ): Boolean {
            // All three must hold: the target's account equals currentAuid, and the activity is
            // neither finishing nor destroyed.
            return target.account == activity.currentAuid() && !activity.isFinishing && !activity.isDestroyed
        }
    }
}
