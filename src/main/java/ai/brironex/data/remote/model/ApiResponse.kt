/*
 * Generic envelope holding a status code, an optional message and an optional payload.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiResponse<T>(
    @Json(name = "code") val code: Int,
    @Json(name = "msg") val msg: String?,
    @Json(name = "data") val data: T?
) {
    /**
     * Only exactly 200 counts as success, so 201 gives false.
     */
    val isSuccess: Boolean get() = code == 200
}
