/*
 * Creates one image note per URI on background jobs and suspends until all of them finish,
 * returning the awaited result. Every job gets the same stats, results map, title overrides and
 * view model, so anything they share lives in those objects.
 */
package unnamed

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.ui.main.MainViewModel

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll

// Starts one background job per image and waits for all of them.
suspend fun uploadCaptures(
    scope: CoroutineScope,
    uris: List<Uri>,
    imageStats: ImagePickerHelper,
    context: Context,
    isEnabled: Boolean,
    results: Map<Uri, Uri>,
    overrideTitles: Map<Uri, File>,
    viewModel: MainViewModel,
    target: CaptureUploadTarget?
): List<String?> {
    // Sized from the URI list, so an empty list launches no jobs.
    val jobs = ArrayList<Deferred<String?>>(
        CollectionUtils.collectionSizeOrDefault(uris)
    )
    for (uri in uris) {
        jobs.add(
            CoroutineLauncher.async(
                scope,
                Dispatchers.IO,
                CreateImageNoteCoroutine(imageStats, context, uri, isEnabled, results, overrideTitles, viewModel, target),
                2
            )
        )
    }
    return jobs.awaitAll()
}
