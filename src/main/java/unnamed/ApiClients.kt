/*
 * Builds HTTP clients and API objects for each account scope, and exposes shared dependencies held
 * in delegated properties. createClient assembles a new client with long timeouts, a scope-bound
 * AuthInterceptor and the shared clientInterceptor. createUnbindApi instead starts from
 * baseClient, turns off redirects and retries, and wraps the created PersonalDeviceUnbindApi in a
 * DeviceUnbindChecker. createRetrofit pairs a base URL and a client with a Moshi converter from
 * getMoshi, and getSyncEndpoint asks the shared SyncEndpointManager to refresh, then logs the
 * chosen route.
 */
package unnamed

import ai.brironex.data.remote.api.AuthApi
import ai.brironex.data.remote.api.DiagnosticsApi
import ai.brironex.data.remote.api.PersonalDeviceUnbindApi
import ai.brironex.data.remote.api.SyncApi
import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClients {

    /**
     * The hosts the code names are kept; the system property brironex.api.origin (for example
     * http://127.0.0.1:8080/) sends every API call to that origin instead, as a stand-in needs.
     */
    fun baseUrl(url: String): String {
        val origin = System.getProperty("brironex.api.origin") ?: return url
        return origin.trimEnd('/') + "/" + url.substringAfter("://").substringAfter('/', "")
    }

    val baseClient by lazy {
        val unit = TimeUnit.SECONDS
        OkHttpClient.Builder().connectTimeout(30L, unit).readTimeout(30L, unit).writeTimeout(30L, unit)
            .eventListenerFactory { EventListener.NONE }.build()
    }

    fun createClient(scope: AccountScope?): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(120L, unit)
        builder.readTimeout(600L, unit)
        builder.writeTimeout(600L, unit)
        val interceptors = builder.interceptors()
        interceptors.add(AuthInterceptor(scope, 7))
        interceptors.add(clientInterceptor)
        builder.eventListenerFactory { EventListener.NONE }

        // Only CN clients stop following redirects, so a redirect response reaches the caller as
        // is; every other scope keeps the builder's setting.
        if (scope == AccountScope.CN) {
            builder.followRedirects(false)
            builder.followSslRedirects(false)
        }
        return builder.build()
    }

    fun createUnbindApi(baseUrl: String, scope: AccountScope): DeviceUnbindChecker {
        // Starting from baseClient keeps its configuration and changes only the redirect, retry
        // and interceptor settings set below.
        val builder = baseClient.newBuilder()
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        builder.retryOnConnectionFailure(false)
        builder.interceptors().add(AuthInterceptor(scope, 7))
        val client = builder.build()
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .build()
            .create(PersonalDeviceUnbindApi::class.java)
        // The flag is true only for GLOBAL; CN and any other scope pass false.
        return DeviceUnbindChecker(api, scope == AccountScope.GLOBAL)
    }

    suspend fun getSyncEndpoint(): SyncEndpointRoute {
        val route = syncEndpointManager.refresh()
        timber.log.Timber.i("NoteSync endpoint selection resolved endpoint=${route.endpoint.url} generation=${route.generation}")
        return route
    }

    val globalUnbindApi by lazy { createUnbindApi(baseUrl("https://api.appservice.example/"), AccountScope.GLOBAL) }

    fun getUnbindApi(scope: AccountScope): DeviceUnbindChecker {
        // CN gets cnUnbindApi, and every other scope, GLOBAL included, shares globalUnbindApi.
        return if (scope == AccountScope.CN) {
            cnUnbindApi
        } else {
            globalUnbindApi
        }
    }

    fun createRetrofit(baseUrl: String, client: OkHttpClient?): Retrofit {
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        // A null client fails here with a NullPointerException carrying "client == null", before
        // anything is built.
        Objects.requireNonNull(client, "client == null")
        builder.client(client!!)
        builder.addConverterFactory(MoshiConverterFactory.create(getMoshi()))
        return builder.build()
    }

    val cnUnbindApi: DeviceUnbindChecker by lazy { createUnbindApi(baseUrl("https://api.appservice-cn.example/"), AccountScope.CN) }

    val syncEndpointManager by lazy { SyncEndpointManager(endpoints, endpoints.first { it.id == DefaultEndpoints.fallback.id }, ::measureEndpointLatency) }

    val cache = ConcurrentHashMap<Any, Any>()

    /**
     * SyncApi services keyed by each endpoint's base URL, on the utility client without redirects,
     * signed by an AuthInterceptor with the account that the request's tag pins, as the hub's.
     */
    val lazyDependency5 by lazy {
        val client = utilityClient.newBuilder().followRedirects(false).addInterceptor(AuthInterceptor(null, 15)).build()
        endpoints.associate { it.url to createRetrofit(it.url, client).create(SyncApi::class.java) }
    }
    val authApi: AuthApi by lazy { primaryServiceFactory.create(AuthApi::class.java) }
    val cnAuthApi: AuthApi by lazy { secondaryServiceFactory.create(AuthApi::class.java) }
    /** AuthApi on the domestic host, on a copy of the main client that follows no redirects. */
    val domesticAuthApi: AuthApi by lazy {
        val client = mainClient.newBuilder().followRedirects(false).followSslRedirects(false).build()
        createRetrofit(baseUrl("https://api.appservice-cn.example/"), client).create(AuthApi::class.java)
    }
    val sharedMoshi by lazy { Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build() }
    /** The sync endpoints: the sync API is served under each hub endpoint's HTTP base URL. */
    val endpoints = DefaultEndpoints.endpoints.map { SyncEndpoint(it.id, it.httpBaseUrlWithSlash()) }
    // Both redact the Authorization, X-Authorization and Signature headers from what they log.
    val lazyAdapter23 by lazy { loggingInterceptor() }
    val clientInterceptor by lazy { loggingInterceptor() }
    /** A short-timeout client: 8 seconds to connect, read and write. */
    val utilityClient by lazy {
        val unit = TimeUnit.SECONDS
        OkHttpClient.Builder().connectTimeout(8L, unit).readTimeout(8L, unit).writeTimeout(8L, unit).build()
    }
    val mainClient by lazy {
        val unit = TimeUnit.SECONDS
        OkHttpClient.Builder().connectTimeout(30L, unit).readTimeout(30L, unit).writeTimeout(30L, unit)
            .addInterceptor(lazyAdapter23).build()
    }
    val lazyService28 by lazy { createClient(null) }
    val lazyService29 by lazy { createRetrofit(baseUrl("https://api.service.example/"), mainClient) }
    val primaryServiceFactory by lazy { createRetrofit(baseUrl("https://api.appservice.example/"), mainClient) }
    val secondaryServiceFactory by lazy { createRetrofit(baseUrl("https://api.appservice-cn.example/"), mainClient) }
    val lazyService22 by lazy { lazyService29.create(DiagnosticsApi::class.java) }
    private fun loggingInterceptor() = HttpLoggingInterceptor().apply {
        redactHeader("Authorization")
        redactHeader("X-Authorization")
        redactHeader("Signature")
    }

    /** Milliseconds a plain request to the endpoint took; null when it failed. */
    suspend fun measureEndpointLatency(endpoint: SyncEndpoint): Long? = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val start = System.nanoTime()
        runCatching { utilityClient.newCall(Request.Builder().url(endpoint.url).build()).execute().close() }
            .map { (System.nanoTime() - start) / 1_000_000 }.getOrNull()
    }

    /**
     * This cast throws if sharedMoshi holds anything other than a Moshi, which would also make
     * createRetrofit fail.
     */
    fun getMoshi(): Moshi = sharedMoshi as Moshi
}
