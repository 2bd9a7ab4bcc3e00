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

import ai.brironex.data.remote.api.PersonalDeviceUnbindApi
import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import com.squareup.moshi.Moshi
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object ApiClients {

    val baseClient by MainDispatcher(ServiceFactory2(27))

    fun createClient(scope: AccountScope): HttpClient {
        val builder = OkHttpClientBuilder()
        // The connect timeout is passed without a unit, while the read and write timeouts below
        // are given explicitly in seconds.
        builder.connectTimeout(120L)
        val unit = TimeUnit.SECONDS
        builder.readTimeout(600L, unit)
        builder.writeTimeout(600L, unit)
        val interceptors = builder.interceptors
        interceptors.add(AuthInterceptor(scope, 7))
        // The cast throws ClassCastException if the delegate yields anything other than a
        // ClientInterceptor.
        interceptors.add(clientInterceptor as ClientInterceptor)
        val emptyBytes = HttpUtil.emptyBytes
        builder.eventListenerFactory = ListenerFactory(EventListeners.none, 23)

        // Only CN clients stop following redirects, so a redirect response reaches the caller as
        // is; every other scope keeps the builder's setting.
        if (scope == AccountScope.CN) {
            builder.followRedirects = false
            builder.followSslRedirects = false
        }
        return HttpClient(builder)
    }

    fun createUnbindApi(baseUrl: String, scope: AccountScope): DeviceUnbindChecker {
        // Starting from baseClient keeps its configuration and changes only the redirect, retry
        // and interceptor settings set below.
        val builder = (baseClient as HttpClient).newBuilder()
        builder.followRedirects = false
        builder.followSslRedirects = false
        builder.retryOnConnectionFailure = false
        builder.interceptors.add(AuthInterceptor(scope, 7))
        val client = HttpClient(builder)
        val requestBuilder = RequestBuilder(9)
        requestBuilder.setBaseUrl(baseUrl)
        requestBuilder.httpClient = client
        val api = requestBuilder
            .buildClient()
            .create(PersonalDeviceUnbindApi::class.java)
        // The flag is true only for GLOBAL; CN and any other scope pass false.
        return DeviceUnbindChecker(api as PersonalDeviceUnbindApi, scope == AccountScope.GLOBAL)
    }

    suspend fun getSyncEndpoint(): SyncEndpointRoute {
        val route = (syncEndpointManager as SyncEndpointManager).refresh()
        Logger4.instance.i("NoteSync endpoint selection resolved endpoint=${route.endpoint.url} generation=${route.generation}")
        return route
    }

    val globalUnbindApi by MainDispatcher(DependencyProvider(9))

    fun getUnbindApi(scope: AccountScope): DeviceUnbindChecker {
        // CN gets cnUnbindApi, and every other scope, GLOBAL included, shares globalUnbindApi.
        return if (scope == AccountScope.CN) {
            cnUnbindApi as DeviceUnbindChecker
        } else {
            globalUnbindApi as DeviceUnbindChecker
        }
    }

    fun createRetrofit(baseUrl: String, client: HttpClient): RequestContext {
        val builder = RequestBuilder(9)
        builder.setBaseUrl(baseUrl)
        // A null client fails here with a NullPointerException carrying "client == null", before
        // anything is built.
        Objects.requireNonNull(client, "client == null")
        builder.httpClient = client
        builder.addInterceptor(MoshiConverterFactory(getMoshi()))
        return builder.buildClient()
    }

    val cnUnbindApi: Any by MainDispatcher(DependencyProvider(10))

    val syncEndpointManager by MainDispatcher(DependencyProvider(3))

    val cache = ConcurrentHashMap<Any, Any>()

    val lazyDependency5 by MainDispatcher(DependencyProvider(5))
    val lazyDependency6 by MainDispatcher(DependencyProvider(6))
    val lazyDependency7 by MainDispatcher(DependencyProvider(7))
    val lazyDependency8 by MainDispatcher(DependencyProvider(8))
    val sharedMoshi by MainDispatcher(ServiceFactory2(21))
    val defaultList = Defaults2.items
    val lazyAdapter23 by MainDispatcher(ServiceFactory2(23))
    val clientInterceptor by MainDispatcher(ServiceFactory2(24))
    val lazyService25 by MainDispatcher(ServiceFactory2(25))
    val lazyService26 by MainDispatcher(ServiceFactory2(26))
    val lazyService28 by MainDispatcher(ServiceFactory2(28))
    val lazyService29 by MainDispatcher(ServiceFactory2(29))
    val lazyDependency0 by MainDispatcher(DependencyProvider(0))
    val lazyDependency1 by MainDispatcher(DependencyProvider(1))
    val lazyDependency2 by MainDispatcher(DependencyProvider(2))
    val lazyDependency4 by MainDispatcher(DependencyProvider(4))
    val lazyService22 by MainDispatcher(ServiceFactory2(22))

    /**
     * This cast throws if sharedMoshi holds anything other than a Moshi, which would also make
     * createRetrofit fail.
     */
    fun getMoshi(): Moshi = sharedMoshi as Moshi
}
