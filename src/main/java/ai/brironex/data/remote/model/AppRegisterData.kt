/*
 * Pairs app_id with app_key; both are required non-null strings.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppRegisterData(
    @Json(name = "app_id") val appId: String,
    @Json(name = "app_key") val appKey: String
)
