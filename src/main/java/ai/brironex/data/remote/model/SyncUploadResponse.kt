/*
 * Holds a sync upload reply with both fields nullable. isSuccess is false for null or for any
 * status other than exactly "uploaded".
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncUploadResponse(
    @Json(name = "uuid") val uuid: String?,
    /** "uploaded" 表示成功。 */
    @Json(name = "status") val status: String?,
) {
    val isSuccess: Boolean get() = status == "uploaded"
}
