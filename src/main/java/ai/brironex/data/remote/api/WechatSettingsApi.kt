/*
 * Declares suspend calls for the desktop list and the desktop binding; binding and select share
 * one path, and select passes a WechatSelection.
 */
package ai.brironex.data.remote.api

import unnamed.ih
import unnamed.is0
import unnamed.ju1

interface WechatSettingsApi {

    @is0("v1/wechat/desktops")
    suspend fun desktops(): WechatDesktops

    @is0("v1/wechat/desktop-binding")
    suspend fun binding(): WechatBinding

    @ju1("v1/wechat/desktop-binding")
    suspend fun select(@ih selection: WechatSelection): WechatBinding
}
