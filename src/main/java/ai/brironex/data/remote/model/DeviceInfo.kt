/*
 * Holds device identifiers and hardware and OS details as one immutable value, mapped to
 * snake_case JSON keys through Moshi.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time, and any key missing from the JSON takes the Kotlin
 * default: an empty string, device_type 1, or device_os "Android".
 */
@JsonClass(generateAdapter = true)
data class DeviceInfo(
    @Json(name = "imei") val imei: String = "",
    @Json(name = "mac") val mac: String = "",
    @Json(name = "umdeviceid") val umDeviceId: String = "",
    @Json(name = "openudid") val openUdid: String = "",
    @Json(name = "device_type") val deviceType: Int = 1,
    @Json(name = "device_brand") val deviceBrand: String = "",
    @Json(name = "device_cpu") val deviceCpu: String = "",
    @Json(name = "device_cpuspeed") val deviceCpuSpeed: String = "",
    @Json(name = "device_os") val deviceOs: String = "Android",
    @Json(name = "device_os_version") val deviceOsVersion: String = "",
    @Json(name = "extend_info") val extendInfo: String = "",
)
