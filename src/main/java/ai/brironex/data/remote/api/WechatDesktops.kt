/*
 * Wraps the list of desktops found under a JSON object's desktops key.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatDesktops(
    val desktops: List<WechatDesktop>,
)
