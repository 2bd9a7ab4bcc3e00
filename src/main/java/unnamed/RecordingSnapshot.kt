/*
 * Checks cached recording data (RecordingResultsCache.load) before it replaces a note's own snapshot.
 */
package unnamed

import org.json.JSONObject

object RecordingSnapshot {
    /** [data] when it holds a snapshot object, else null. */
    fun validate(data: JSONObject?): JSONObject? = data?.takeIf { it.optJSONObject("snapshot") != null }
}
