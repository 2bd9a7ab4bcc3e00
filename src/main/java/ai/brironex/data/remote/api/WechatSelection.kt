/*
 * Request body that carries one desktop device id, sent as desktop_device_id.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatSelection(
    @Json(name = "desktop_device_id") val deviceId: String
)
