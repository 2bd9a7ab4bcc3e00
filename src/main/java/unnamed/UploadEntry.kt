/*
 * One chunked upload of DesktopUploader: its temp file, the begin request kept as its metadata,
 * and the append or finish running on it (job, null while none runs).
 */
package unnamed

import java.io.File
import kotlinx.coroutines.Job
import org.json.JSONObject

class UploadEntry(@JvmField val file: File, @JvmField val json: JSONObject) {
    @JvmField
    var job: Job? = null
}
