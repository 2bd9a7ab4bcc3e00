/*
 * A note's extra settings, stored as one JSON text in the note table's `config` column: the
 * recording mode, the meeting-highlights delivery state, the note source and file details.
 * Converter turns it into that text and back; unknown or unreadable text reads as null.
 */
package ai.brironex.data.db.entity

import ai.brironex.data.model.NoteSource
import ai.brironex.data.sync.FileTimes
import org.json.JSONObject
import unnamed.NoteContent
import unnamed.RecordingMode

data class NoteConfig(
    val recordingMode: RecordingMode? = null,
    val meetingHighlightsDelivery: NoteContent? = null,
    val source: NoteSource? = null,
    val fileInfo: Map<String, String>? = null,
    val fileTimes: FileTimes? = null,
    val smartCorrection: Boolean? = null,
) {
    object Converter {
        @JvmStatic
        fun toJson(config: NoteConfig?): String? {
            if (config == null) return null
            val json = JSONObject()
            config.recordingMode?.let { json.put("recordingMode", it.name) }
            config.meetingHighlightsDelivery?.let { json.put("meetingHighlightsDelivery", it.name) }
            config.source?.let { json.put("source", it.value) }
            config.fileInfo?.let { json.put("fileInfo", JSONObject(it)) }
            config.fileTimes?.let { json.put("fileTimes", JSONObject().put("startedAt", it.startedAt).put("finishedAt", it.finishedAt)) }
            config.smartCorrection?.let { json.put("smartCorrection", it) }
            return json.toString()
        }

        @JvmStatic
        fun fromJson(value: String?): NoteConfig? {
            if (value.isNullOrBlank()) return null
            return try {
                val json = JSONObject(value)
                val fileInfo = json.optJSONObject("fileInfo")?.let { info ->
                    info.keys().asSequence().associateWith { info.getString(it) }
                }
                NoteConfig(
                    RecordingMode.fromName(json.optString("recordingMode", "")),
                    NoteContent.entries.find { it.name == json.optString("meetingHighlightsDelivery") },
                    if (json.has("source")) NoteSource.fromValue(json.getString("source")) else null,
                    fileInfo,
                    json.optJSONObject("fileTimes")?.let { times ->
                        FileTimes(times.optLong("startedAt").takeIf { times.has("startedAt") }, times.optLong("finishedAt").takeIf { times.has("finishedAt") })
                    },
                    if (json.has("smartCorrection")) json.getBoolean("smartCorrection") else null,
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
