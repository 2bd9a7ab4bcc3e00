/*
 * Pairs a non-null access token and refresh token with an optional BrironexUser, read from snake_case
 * keys.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScanCodeLoginData(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "brironex_user") val brironexUser: BrironexUser?
)
