package ai.brironex.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * APP 扫码登录请求体。
 */
@JsonClass(generateAdapter = true)
data class ScanCodeLoginRequest(
    @Json(name = "auid") val auid: Long,
    @Json(name = "scan_token") val scanToken: String,
    @Json(name = "device_info") val deviceInfo: DeviceInfo,
)
