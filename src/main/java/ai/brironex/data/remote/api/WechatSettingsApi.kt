/*
 * Declares suspend calls for the desktop list and the desktop binding; binding and select share
 * one path, and select passes a WechatSelection.
 */
package ai.brironex.data.remote.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface WechatSettingsApi {

    @GET("v1/wechat/desktops")
    suspend fun desktops(): WechatDesktops

    @GET("v1/wechat/desktop-binding")
    suspend fun binding(): WechatBinding

    @PUT("v1/wechat/desktop-binding")
    suspend fun select(@Body selection: WechatSelection): WechatBinding
}
