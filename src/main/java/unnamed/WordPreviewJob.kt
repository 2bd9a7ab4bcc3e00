/*
 * Produces and caches a PDF preview of an input file for a directory, generating it only when the
 * cached one is stale or invalid. run takes a lock shared by every job on the same directory, then
 * produce checks the recorded original.json and the previous snapshot against the input
 * fingerprint. On a miss, render writes the generator's output and its JSON receipt to scratch
 * files, checks them, and renames them into place. That same step snapshots original.json and
 * removes the outdated preview.
 */
package unnamed

import java.io.DataInputStream
import java.io.File
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

internal class WordPreviewJob(
    private val input: PresentationSource,
    private val cache: WordPreviewFiles,
    private val generator: suspend (File) -> CacheEntry?,
) {
    suspend fun run(): File? {
        val parent = input.file.parentFile ?: return null
        val directory = parent.parentFile ?: return null
        // Masking with Int.MAX_VALUE clears the sign bit so the index is never negative: a
        // hashCode of -7 becomes 2147483641 before the modulo. Different directories can share a
        // lock.
        val lock = WordPreviewFiles.pool[(directory.hashCode() and Int.MAX_VALUE) % WordPreviewFiles.pool.size]
        lock.lock()
        return try {
            produce(directory, parent)
        } finally {
            lock.unlock(null)
        }
    }

    private suspend fun produce(directory: File, parent: File): File? {
        val original = WordPreviewFiles.readNoteAttachment(directory, "original.json")
        val fallback = WordPreviewFiles.readNoteAttachment(directory, "word-preview-original.json")
        // The cached preview is trusted only when original.json still names this very file with a
        // matching fingerprint.
        if (original != null && original.file == input.file && original.fingerprint.matches(input.fingerprint)) {
            val preferred = WordPreviewFiles.readWordPreview(cache, input)
            val revision = input.fingerprint.revision
            // In cacheOnly mode, or when the input carries no revision, any cached revision is
            // accepted.
            if (preferred != null && (input.cacheOnly || revision == null || preferred.version.revision == revision)) {
                if (preferred.isLoadable()) return preferred.file
            }
            return if (input.cacheOnly) null else render(directory, parent, fallback, preferred)
        }
        // cacheOnly can still serve a preview recorded against the previous snapshot written by
        // render.
        if (input.cacheOnly && fallback != null && fallback.file == input.file && fallback.fingerprint.matches(input.fingerprint)) {
            WordPreviewFiles.readWordPreview(cache, input)?.let { if (it.isLoadable()) return it.file }
        }
        return null
    }

    private suspend fun render(directory: File, parent: File, fallback: NoteAttachment?, preview: WordPreview?): File? {
        val target = File(parent, "word-preview-${UUID.randomUUID()}.pdf")
        val metadata = File(parent, "word-preview.json")
        // createTempFile reserves a unique name. The file is then deleted so the generator creates
        // it fresh, and check throws if that deletion fails.
        val scratch = File.createTempFile("word-preview-", ".part", parent)
        val scratchMetadata = File(scratch.path + ".json")
        val snapshot = File(scratch.path + ".original.json")
        // Once the preview and its receipt are in place, the target is kept even if later steps fail.
        var promoted = false
        try {
            check(scratch.delete())
            val file = generator(scratch) ?: return null
            val signature = "%PDF-".toByteArray()
            val revision = input.fingerprint.revision
            // The size check guarantees readFully below has the five signature bytes, and the
            // fingerprint is recomputed from the scratch bytes on disk.
            if ((revision != null && file.revision != revision) || file.size < signature.size || !RemoteDesktopUtils.computeFileDigest(scratch).matches(file)) return null
            val valid = DataInputStream(scratch.inputStream()).use { stream ->
                val header = ByteArray(signature.size)
                stream.readFully(header)
                header.contentEquals(signature)
            }
            if (!valid) return null
            val json = JSONObject().put("originalSha256", input.fingerprint.sha256).put("size", file.size).put("sha256", file.sha256).put("name", target.name).put("wordPreviewRevision", file.revision).toString()
            FileUtils.writeText(scratchMetadata, json)
            FileUtils.copy(File(directory, "original.json"), snapshot)
            // A cancellation here throws before any rename, so nothing gets promoted.
            coroutineContext.ensureActive()
            check(scratch.renameTo(target))
            check(scratchMetadata.renameTo(metadata))
            promoted = true
            // If the snapshot rename fails, the PDF and receipt already in place stay, because
            // promoted is set.
            check(snapshot.renameTo(File(directory, "word-preview-original.json")))
            preview?.file?.delete()
            // The old snapshot's whole parent directory is removed, unless it points at the input
            // itself or lives in the input's own folder.
            if (fallback?.file != input.file && fallback?.file?.parentFile != parent) fallback?.let { it.file.parentFile?.let(FileUtils::deleteRecursively) }
            return target
        } finally {
            if (!promoted) target.delete()
            scratch.delete()
            scratchMetadata.delete()
            snapshot.delete()
        }
    }
}
