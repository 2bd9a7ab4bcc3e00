/*
 * A workspace's cache of recording results (WorkspaceContainer.recordingResultsCache), kept in a
 * directory of its own under the app's cache: one snapshot.json per account and recording, in a
 * folder named by the SHA-256 of the two, so that no id can place a file outside the directory.
 */
package unnamed

import android.util.AtomicFile
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject

class RecordingResultsCache(val directory: File) {

    private fun snapshotFile(accountId: String, recordingId: String): AtomicFile {
        val hash = MessageDigest.getInstance("SHA-256").digest("$accountId\u0000$recordingId".toByteArray())
        return AtomicFile(File(File(directory, hash.joinToString("") { "%02x".format(it) }), "snapshot.json"))
    }

    /** The cached snapshot data, or null when it is missing or cannot be parsed. */
    fun readSnapshot(accountId: String, recordingId: String): JSONObject? =
        runCatching { JSONObject(String(snapshotFile(accountId, recordingId).readFully())) }.getOrNull()

    fun load(accountId: String, recordingId: String): JSONObject? = readSnapshot(accountId, recordingId)

    /** Stores the data of a 200 reply to [request] as the snapshot of [recordingId] for [accountId]. */
    fun cacheSnapshot(request: RecordingRequestKey, data: JSONObject, accountId: String, recordingId: String) {
        val file = snapshotFile(accountId, recordingId)
        file.baseFile.parentFile?.mkdirs()
        val stream = file.startWrite()
        try {
            stream.write(data.toString().toByteArray())
            file.finishWrite(stream)
        } catch (e: Throwable) {
            file.failWrite(stream)
            throw e
        }
    }
}

/** The request whose reply is cached: the active user, the request's key and its token. */
data class RecordingRequestKey(val userId: String, val requestId: String, val token: Long)
