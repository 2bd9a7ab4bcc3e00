/*
 * Imports a picked image as a new file note. It reads the image metadata, copies the image bytes
 * into app storage under a fresh random note ID, and inserts a NoteEntity that points at the copy.
 * run returns that ID. It returns null when the image stream cannot be opened, and in that case
 * nothing is inserted.
 */
package unnamed

import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import ai.brironex.data.sync.CaptureUploadTarget
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateNoteBlock(
    private val container: NoteRepository,
    private val sourceFile: File?,
    private val fallbackUri: Uri,
    private val imageUri: Uri,
    private val baseName: String,
    private val fileSize: Long,
    private val parentId: String?,
    private val uploadTarget: CaptureUploadTarget?,
) {
    suspend fun run(): String? {
        val context: Context = container.context
        val noteID = UUID.randomUUID().toString()
        val currentTimeMillis = System.currentTimeMillis()
        // Metadata is read from sourceFile first. If sourceFile is null or yields no metadata,
        // fallbackUri is read instead.
        val imageMetadata = sourceFile?.let { imageMetadataFromFile(it) } ?: imageMetadataFromUri(context, fallbackUri)
        val mimeType: String? = context.getContentResolver().getType(imageUri)
        // A null or unrecognised MIME type falls back to the jpg extension, so a baseName of photo
        // becomes photo.jpg.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"
        val fileName = baseName + "." + extension
        // Copy the picked image into the note's local folder
        val noteFile: File = withContext(Dispatchers.IO) {
            val target = File(context.filesDir, "notes/" + noteID + "/" + fileName)
            target.parentFile?.mkdirs()
            context.contentResolver.openInputStream(imageUri)?.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
                target
            }
        } ?: return null
        val absolutePath = noteFile.getAbsolutePath()
        val noteType = NoteType.File.getValue()
        val noteSource = NoteSource.Image.getValue()
        // Both the relative path notes/<id>/<fileName> and the absolute path are stored, with the
        // same timestamp for creation and update. The upload account, desktop and folder fields
        // are null when uploadTarget is null, and NoteConfig is set only when metadata was found.
        container.noteDao.insert(
            NoteEntity(noteID, "notes/" + noteID + "/" + fileName, absolutePath, noteType, noteSource, baseName, null, null, null, null, null, fileSize, currentTimeMillis, currentTimeMillis, 0L, 0L, 0L, false, null, null, null, parentId, null, null, uploadTarget?.getAccount(), uploadTarget?.getDesktopId(), uploadTarget?.getFolderId(), null, null, imageMetadata?.let { NoteConfig(null, null, null, it) }))
        return noteID
    }
}
