/*
 * The WeChat settings API on the hub (BridgeActionCoroutine's WechatSettingsService.api), built as
 * DependencyProvider's default kind builds it: a client of its own with an AuthInterceptor and a
 * 30 s connect timeout, and Moshi conversion. The setting `brironex.hub.url` (a system property)
 * points it at another hub, such as a stand-in on this machine.
 */
package unnamed

import ai.brironex.data.remote.api.WechatSettingsApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object WechatSettingsService {
    val api: WechatSettingsApi by lazy {
        val builder = OkHttpClient.Builder()
        builder.interceptors().add(AuthInterceptor(null, 15))
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        val baseUrl = System.getProperty("brironex.hub.url") ?: "https://hub.appservice-cn.example/"
        ApiClients.createRetrofit(baseUrl, builder.build()).create(WechatSettingsApi::class.java)
    }
}
