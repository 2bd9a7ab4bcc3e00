/*
 * A recording's results snapshot made from the phone's own note (NativeBridge's recording results):
 * the note stands as "main", and overview and transcript, which only the desktop produces, are null,
 * as in the snapshots RecordingApi builds.
 */
package unnamed

import org.json.JSONObject

object SnapshotMerger {
    fun merge(main: JSONObject, @Suppress("UNUSED_PARAMETER") synced: Boolean): JSONObject =
        JSONObject().put("main", main).put("overview", JSONObject.NULL).put("transcript", JSONObject.NULL)
}
