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

// Starts one background job per image and waits for all of them.
suspend fun uploadCaptures(
    scope: CoroutineScopeHandle,
    uris: List<Uri>,
    imageStats: ImageStats,
    context: Context,
    isEnabled: Boolean,
    results: LinkedHashMap<Uri, Any>,
    overrideTitles: Map<Uri, Any>,
    viewModel: MainViewModel,
    target: CaptureUploadTarget
): Any? {
    // Sized from the URI list, so an empty list launches no jobs.
    val jobs = ArrayList<Any?>(
        CollectionUtils.collectionSizeOrDefault(uris)
    )
    for (uri in uris) {
        jobs.add(
            CoroutineLauncher.async(
                scope,
                DispatcherHolder.background,
                CreateImageNoteCoroutine(imageStats, context, uri, isEnabled, results, overrideTitles, viewModel, target, null),
                2
            )
        )
    }
    return ImageFactory.awaitAll(jobs)
}
