/*
 * Holds one desktop entry. The name falls back to an empty string when the device_name key is
 * absent.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatDesktop(
    @Json(name = "device_id") val id: String,
    @Json(name = "device_name") val name: String = "",
    val online: Boolean,
)
