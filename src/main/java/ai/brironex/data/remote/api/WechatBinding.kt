/*
 * Holds one desktop binding read from snake_case JSON keys. All three fields are required and none
 * has a default.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatBinding(
    @Json(name = "desktop_device_id") val deviceId: String,
    @Json(name = "desktop_device_name") val deviceName: String,
    @Json(name = "desktop_online") val online: Boolean,
)
