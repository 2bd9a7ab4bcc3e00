/*
 * One highlight of a meeting: a file (a photo, mostly) taken at position ms into the recording,
 * kept under its id in the meeting's folder and shown by name.
 */
package unnamed

import ai.brironex.data.sync.FileTimes
import org.json.JSONObject

data class HighlightItem(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val mimeType: String,
    @JvmField val position: Long,
    @JvmField val fileTimes: FileTimes?,
) {
    val displayName: String get() = name

    fun toJson(): JSONObject = JSONObject().put("id", id).put("name", name).put("offsetMs", position)
}
