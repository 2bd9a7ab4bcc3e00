/*
 * Serves two note-related bridge calls. One stores a base64 image in a per-note folder under the
 * app's files directory; the other replies with a recording snapshot. Both report through
 * bridge.callback with a success or failed payload keyed by callId. Image paths are checked with
 * canonical-path containment, so a noteId cannot place a file outside the notes folder.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class NoteImageUploadAction(private val bridge: NativeBridge) {

    /**
     * Saves the base64 image in "data" under the folder of "noteId" and replies with its relative path.
     */
    suspend fun uploadImage(callId: String, params: JSONObject) {
        try {
            val noteId = params.getString("noteId")
            // A missing or empty data value is rejected before any decoding is attempted.
            val data = params.optString("data", "")
            if (data.isEmpty()) {
                bridge.callback(callId, bridge.failed("Missing data parameter"))
                return
            }
            val (imageBytes, extension) = bridge.parseBase64Image(data)
            // A null byte array from parseBase64Image is reported as an invalid format.
            if (imageBytes == null) {
                bridge.callback(
                    callId,
                    bridge.failed("Invalid data format")
                )
                return
            }
            // Combining a timestamp with a UUID keeps names from colliding, even within the same
            // millisecond.
            val fileName = "img_${System.currentTimeMillis()}_${UUID.randomUUID()}.$extension"

            val notesDir = File(bridge.activity.filesDir, "notes")
            if (!notesDir.exists()) notesDir.mkdirs()

            val noteDir = File(notesDir, noteId)
            val file = File(noteDir, fileName)
            // Example: a noteId of ".." resolves to filesDir, and "." resolves to the notes folder
            // itself; both are rejected before any directory is created.
            if (!isInside(notesDir, noteDir) || !isInside(noteDir, file)) {
                bridge.callback(callId, bridge.failed("Invalid noteId parameter"))
                return
            }
            if (!noteDir.exists()) noteDir.mkdirs()
            withContext(Dispatchers.IO) {
                file.writeBytes(imageBytes)
            }

            // The path is relative to filesDir and uses noteId exactly as given.
            val filePath = "notes/$noteId/$fileName"

            bridge.callback(callId, bridge.success(mapOf("filepath" to filePath)))
        } catch (e: Exception) {
            Logger.e(e, "uploadImage error")
            bridge.callback(callId, bridge.failed("Upload failed"))
        }
    }

    /**
     * Replies with the note's recording snapshot; a valid cached snapshot wins over [recordingData].
     */
    suspend fun loadRecording(callId: String, accountId: String, noteId: String, recordingData: JSONObject?) {
        val recordingCache = bridge.recordingCache
        val metaData = withContext(Dispatchers.IO) {
            recordingCache.load(accountId, noteId)
        }

        // The account is checked after the slow load, so an account switch during loading gets a
        // 401 and not another account's data.
        if (SecureStorage.getWorkspaceId() != accountId) {
            bridge.callback(callId, bridge.failed("Account changed", 401))
            return
        }

        var result = recordingData
        // When recordingData is given, a cached snapshot replaces it only if validation returns
        // non-null. Without recordingData, the cached metadata is used as loaded.
        if (recordingData != null) {
            val snapshotData = RecordingSnapshot.validate(metaData)
            if (snapshotData != null) {
                result = snapshotData
            }
        } else {
            result = metaData
        }
        if (result == null) {
            // The placeholder has null snapshot and updated_at, and is marked pending only while
            // the recording session is pending.
            result = JSONObject()
            result.put("snapshot", JSONObject.NULL).put("updated_at", JSONObject.NULL)
            if (bridge.activity.recordingSession.stateTracker.value != RecordingState.IDLE) {
                result.put("state", "pending")
            }
        }
        bridge.callback(callId, bridge.success(result))
    }

    private fun isInside(base: File, target: File): Boolean {
        val basePath = base.canonicalFile.path
        val targetPath = target.canonicalFile.path
        // Equal paths count as outside. Appending the separator stops a sibling such as "notes2"
        // from matching "notes".
        return targetPath != basePath && targetPath.startsWith(basePath + File.separator)
    }

}
