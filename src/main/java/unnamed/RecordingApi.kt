/*
 * Uploads local audio recordings to the hub in 256 KiB chunks and reads back their processing
 * status and generated notes. Every call maps the local plugin id to a deterministic remote upload
 * id for the current account, so retries, status queries and result queries all reach the same
 * server record. An upload checks for an existing record, hashes the file, and registers metadata.
 * It then sends chunks only while the server reports "uploading" and finishes with a complete
 * call.
 */
package unnamed

import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

internal class RecordingApi(private val api: HubClient) {
    suspend fun uploadRecording(pluginId: String, file: File) {
        val profile = api.session.currentProfile()
        if ("recording_upload" !in profile.settings.features) return Logger.fail("Check failed.")
        val uploadId = recordingUploadId(profile, pluginId)
        val path = "/v1/mobile/uploads/$uploadId"
        val existing =
            try {
                api.getJson(path) as JSONObject
            } catch (error: ApiException) {
                if (error.code != 404) throw error
                null
            }
        // A record already in one of the post-upload states needs nothing more. A 404 becomes
        // null, and null falls through to a fresh upload.
        if (existing?.optString("state") in recordingStates) return
        val extension = file.extension.lowercase()
        val mimeType =
            when (extension) {
                "m4a" -> "audio/mp4"
                "wav" -> "audio/wav"
                else -> return Logger.failArgument("Unsupported recording format")
            }
        RandomAccessFile(file, "r").use { raf ->
            val size = raf.length()
            // Rejects empty files and anything over 64 MiB (67,108,864 bytes) with a 413 before
            // any network request.
            if (size !in 1..67_108_864L) throw ApiException(413, "RECORDING_TOO_LARGE")
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(262_144)
            var remaining = size
            // Hashes the file in 256 KiB reads so memory stays bounded. readFully throws on a
            // short read instead of hashing a partial buffer.
            while (remaining > 0) {
                val count = minOf(remaining, 262_144L).toInt()
                raf.readFully(buffer, 0, count)
                digest.update(buffer, 0, count)
                remaining -= count
            }
            val hash = digest.digest().joinToString("") { "%02x".format(it) }
            val metadata =
                JSONObject()
                    .put("id", uploadId)
                    .put("default_desktop_id", profile.defaultDesktopId)
                    .put("kind", "recording")
                    .put("name", "recording.$extension")
                    .put("mime_type", mimeType)
                    .put("size", size)
                    .put("sha256", hash)
            var upload = api.requestJson("POST", "/v1/mobile/uploads", metadata) as JSONObject
            // The server must echo the requested id and agree on the 256 KiB chunk size that the
            // chunk loop assumes. Otherwise chunk ids would not line up with byte offsets.
            if (
                upload.getString("id") != uploadId ||
                upload.getInt("chunk_size") != 262_144
            ) {
                throw IllegalStateException("Check failed.")
            }
            if (upload.getString("state") !in recordingStates) {
                if (upload.getString("state") != "uploading") {
                    throw IllegalStateException("Check failed.")
                }
                // Rewinds after hashing so chunking starts at byte 0. For example, a 600,000-byte
                // file is sent as chunks 0, 1 and 2 of 262,144, 262,144 and 75,712 bytes.
                raf.seek(0)
                var chunkId = 0
                var offset = 0L
                while (offset < size) {
                    val chunk = ByteArray(minOf(262_144L, size - offset).toInt())
                    raf.readFully(chunk)
                    api.requestBytes("PUT", "$path/chunks/$chunkId", chunk)
                    offset += chunk.size.toLong()
                    chunkId++
                }
                // Completion must move the record into a post-upload state, or the upload is
                // treated as failed.
                upload = api.requestJson("POST", "$path/complete", JSONObject()) as JSONObject
                if (upload.getString("state") !in recordingStates) {
                    throw IllegalStateException("Check failed.")
                }
            }
        }
    }

    suspend fun fetchUploadStatus(ids: List<String>): Any? {
        val profile = api.session.currentProfile()
        // Keys are remote upload ids so server entries can be mapped back to plugin ids. Duplicate
        // plugin ids collapse to one key.
        val byRemote = ids.associateBy { recordingUploadId(profile, it) }
        val payload = JSONObject().put("upload_ids", JSONArray(byRemote.keys.toList()))
        val response = api.requestJson("POST", "/v1/mobile/recordings/status", payload) as JSONObject
        val recordings = response.getJSONArray("recordings")
        for (index in 0 until recordings.length()) {
            val entry = recordings.getJSONObject(index)
            // Every returned id must come from this request. Each entry is then rewritten in place
            // with the local plugin id and an empty title.
            val pluginId = byRemote[entry.getString("upload_id")] ?: return Logger.fail("Required value was null.")
            entry.put("upload_id", pluginId)
            entry.put("title", "")
        }
        return response
    }

    suspend fun fetchResults(pluginId: String, fallbackTitle: String?): Any? {
        val profile = api.session.currentProfile()
        val uploadId = recordingUploadId(profile, pluginId)
        val status =
            try {
                api.getJson("/v1/mobile/recordings/$uploadId/results") as JSONObject
            } catch (error: ApiException) {
                // A 404 means no results exist yet, so it is reported as pending rather than
                // thrown.
                if (error.code != 404) throw error
                JSONObject().put("state", "pending")
            }
        val state = status.getString("state")
        if (state !in recordingStates && state != "uploading" && state != "pending") {
            return Logger.fail("Check failed.")
        }
        // updated_at is read as epoch milliseconds. optLong gives 0 when the field is absent, and
        // any value that is not positive becomes JSON null instead of an ISO-8601 instant string.
        // The snapshot stays null unless the state is completed.
        val envelope =
            JSONObject()
                .put("state", state)
                .put("snapshot", JSONObject.NULL)
                .put(
                    "updated_at",
                    status.optLong("updated_at").takeIf { it > 0 }?.let { Instant.ofEpochMilli(it).toString() }
                        ?: JSONObject.NULL,
                )
        if (state != "completed") return envelope
        val result = status.getJSONObject("result")
        val snapshot = JSONObject()
        // main is required, while overview and transcript may be absent and then become null. The
        // note id is the plugin id for main and is suffixed otherwise, for example
        // "rec1-overview".
        for (field in arrayOf("main", "overview", "transcript")) {
            val artifact = result.optJSONObject(field)
            if (artifact == null) {
                if (field != "main") {
                    snapshot.put(field, JSONObject.NULL)
                    continue
                }
                return Logger.fail("Check failed.")
            }
            // A non-blank fallbackTitle replaces the server title for main only.
            snapshot.put(
                field,
                JSONObject()
                    .put("note_id", if (field == "main") pluginId else "$pluginId-$field")
                    .put(
                        "title",
                        if (field == "main" && !fallbackTitle.isNullOrBlank()) {
                            fallbackTitle
                        } else {
                            artifact.getString("title")
                        },
                    ).put("content", artifact.getString("content")),
            )
        }
        return envelope.put("snapshot", snapshot)
    }
    /**
     * Upload ids are name-based UUIDs built with NUL separators, so the same account and plugin id
     * pair always yields the same id.
     */
    private companion object {
        /**
         * "uploading" is not in this set, so such records are chunked again instead of being
         * skipped.
         */
        val recordingStates = setOf("ready", "processing", "completed", "failed")

        // Stable upload id derived from the account and the local recording id.
        fun recordingUploadId(
            profile: ProfileEntry,
            pluginId: String,
        ): String =
            UUID.nameUUIDFromBytes("recording\u0000${profile.accountId}\u0000$pluginId".toByteArray()).toString()
    }
}
