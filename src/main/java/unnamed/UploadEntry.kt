/*
 * A desktop upload in progress (DesktopUploader.uploads): the temporary file its chunks are
 * appended to, the request that began it, and the append or finish now running on it.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.Job
import org.json.JSONObject

class UploadEntry(val file: File, val json: JSONObject) {
    var job: Job? = null
}
