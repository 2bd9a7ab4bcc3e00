/*
 * Resolves a local file for a word preview of a note's source. It reuses a stored original when
 * its recorded source and metadata still agree with what the loaders report, and otherwise fetches
 * a fresh copy into a new folder. The class is itself a suspend function of a CoroutineScope, and
 * all work on one cache directory runs under a mutex drawn from a shared pool. Both stored records
 * go to PreviewFallback, which supplies a stale answer when there is no source or a fetch fails in
 * a recoverable way.
 */
package unnamed

import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class NoteSnapshotResolver(
    private val store: WordPreviewFiles,
    private val key: NoteKey,
    private val explicitName: String?,
    private val notePath: RemoteSource?,
    private val primaryLoader: suspend () -> CacheEntry?,
    private val secondaryLoader: suspend () -> RemoteFileInfo?,
    private val processor: suspend (File) -> Unit,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> PresentationSource {

    override suspend fun invoke(scope: CoroutineScope): PresentationSource {
        val dirName = TlsPinning.fingerprintOf(key.scope, key.name)
        val baseDir = File(store.file, dirName)

        // Without explicitName the directory is keyed by the remote desktop and path under
        // "results", so notePath must then be non-null or requireNotNull throws before any lock is
        // taken.
        val cacheDir = if (explicitName == null) {
            val remote = requireNotNull(notePath)
            val parentDir = File(baseDir, "results")
            File(parentDir, TlsPinning.fingerprintOf(remote.desktop, remote.path))
        } else {
            File(baseDir, TlsPinning.fingerprintOf(explicitName))
        }

        // Directories are spread over a fixed pool of locks by their hash
        val lockIndex = (cacheDir.hashCode() and Int.MAX_VALUE) % WordPreviewFiles.pool.size
        val mutex = WordPreviewFiles.pool[lockIndex]
        mutex.lock()
        try {
            val original = WordPreviewFiles.readNoteAttachment(cacheDir, "original.json")
            // A stored .docx original is only trusted while its content still matches the recorded metadata
            val trustedOriginal = if (original != null) {
                if (original.file.extension.equals("docx", ignoreCase = true)) {
                    // Any failure while hashing counts as not intact, so a broken .docx original
                    // is just left unused instead of failing the call.
                    val intact = runCatching {
                        RemoteDesktopUtils.computeFileDigest(original.file) == original.metadata
                    }.getOrDefault(false)
                    if (intact) original else null
                } else {
                    original
                }
            } else {
                null
            }
            val preview = WordPreviewFiles.readNoteAttachment(cacheDir, "word-preview-original.json")
            val fallback: () -> OriginalRecord? =
                PreviewFallback(preview, trustedOriginal, notePath, original, store, scope)

            val source = notePath
            // With no remote source nothing can be fetched, so only the fallback can answer, and
            // its result is marked stale.
            if (source == null) {
                val record = fallback() ?: throw WordPreviewException("no_original")
                return record.toResolved(true)
            }

            try {
                val localMetadata = primaryLoader()
                val extension = source.path.substringAfterLast('.').lowercase(Locale.ROOT)
                val isSlidesOrSheet = extension == "pptx" || extension == "xlsx"
                // The secondary loader is asked only when the primary gives nothing and the
                // extension is docx, pptx or xlsx; "Report.PDF" lowercases to "pdf" and gets
                // neither.
                val remoteInfo = if (localMetadata == null && (isSlidesOrSheet || extension == "docx")) {
                    secondaryLoader()
                } else {
                    null
                }

                if (trustedOriginal != null && trustedOriginal.source == source && when {
                        localMetadata != null -> trustedOriginal.metadata.matches(localMetadata)
                        remoteInfo != null -> trustedOriginal.remoteInfo == remoteInfo
                        else -> !isSlidesOrSheet
                    }
                ) {
                    // When neither loader gave information, freshness cannot be confirmed, so the
                    // answer comes from the fallback and is marked stale.
                    if (localMetadata == null && remoteInfo == null) {
                        return fallback()!!.toResolved(true)
                    }
                    // A reused copy is reported as not stale and prefers fresh local metadata over
                    // the recorded one.
                    val cached = trustedOriginal.toResolved(false)
                    return PresentationSource(
                        cached.file,
                        cached.stale,
                        localMetadata ?: trustedOriginal.metadata,
                        cached.remoteInfo
                    )
                }

                // Backslashes are normalised first so only the last segment is kept, e.g.
                // "C:\docs\a.docx" gives "a.docx".
                val fileName = FileNames.sanitize(
                    source.path.replace('\\', '/').substringAfterLast('/'),
                    null
                ) { '_' }
                if (!FileNames.isSafeFileName(fileName)) {
                    throw WordPreviewException("no_original")
                }
                // Each fetch gets its own random folder, so a partial download never touches the
                // files the current original.json points to.
                val workDir = File(cacheDir, UUID.randomUUID().toString())
                check(workDir.mkdirs())
                val downloaded = File(workDir, fileName)
                val pendingRecord = File(workDir, "original.json")

                try {
                    processor(downloaded)
                    // The check below calls secondaryLoader a second time, so a remote file that
                    // changed during the download is rejected.
                    val actual = RemoteDesktopUtils.computeFileDigest(downloaded)
                    // The fetched copy must be non-empty and agree with what was known about the source
                    val unchanged = actual.size > 0L &&
                        (localMetadata == null || actual.matches(localMetadata)) &&
                        (remoteInfo == null || (actual.size == remoteInfo.size && secondaryLoader() == remoteInfo))
                    if (!unchanged) {
                        throw WordPreviewException("file_changed")
                    }

                    val json = JSONObject()
                        .put("noteId", explicitName)
                        .put("desktop", source.desktop)
                        .put("path", source.path)
                        .put("folder", workDir.name)
                        .put("name", fileName)
                        .put("size", actual.size)
                        .put("sha256", actual.sha256)
                        .put("modifiedAt", remoteInfo?.mtimeMs)
                        .toString()
                    // The record is written inside workDir and then renamed onto original.json,
                    // replacing the directory's record in one step.
                    pendingRecord.writeText(json)
                    check(pendingRecord.renameTo(File(cacheDir, "original.json")))

                    // The old original's folder is kept when the preview record points at the same
                    // file, since it still backs the preview.
                    if (original?.file != preview?.file && original != null) {
                        original.file.parentFile?.deleteRecursively()
                    }
                    if (preview != null && preview.source != source) {
                        File(cacheDir, "word-preview-original.json").delete()
                        preview.file.parentFile?.deleteRecursively()
                    }
                    return PresentationSource(downloaded, false, localMetadata ?: actual, remoteInfo)
                } catch (e: Exception) {
                    // On any failure the new folder is removed, leaving the earlier record and
                    // files as they were.
                    workDir.deleteRecursively()
                    throw e
                }
            } catch (e: Exception) {
                // Cancellation is always rethrown; other errors fall back to the stored record
                // only when their code is not non-recoverable and that record came from the same
                // source.
                if (e !is CancellationException) {
                    val code = (e as? WordPreviewException)?.code
                    if (code !in WordPreviewFiles.getErrorCodes() && original?.source == source) {
                        val record = fallback() ?: throw e
                        return record.toResolved(true)
                    }
                }
                throw e
            }
        } finally {
            // Releasing in finally frees the pooled mutex on every return and throw path.
            mutex.unlock(null)
        }
    }
}
