/*
 * Runs the Word preview job for an office original on the dispatcher the bridge picks: the cached
 * PDF preview when it still fits, else a new one from the step.
 */
package unnamed

import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class WordPreviewBuildTask(
    private val upload: PresentationSource,
    private val files: WordPreviewFiles,
    private val step: suspend (File) -> CacheEntry?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> File? {
    override suspend fun invoke(scope: CoroutineScope): File? = WordPreviewJob(upload, files, step).run()
}
