/*
 * Builds the note-sync network clients lazily and wires the endpoint manager to user preferences,
 * the endpoint selector and a route loader. Each service property is a Kotlin lazy that creates
 * its proxy from the shared retrofit the first time it is read. Callers use resolveSyncRoute to
 * have the manager refresh and hand back the current route, which is logged first.
 */
package unnamed

import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import com.squareup.moshi.Moshi

internal object SyncEndpointResolver {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getMoshi still build a
     * single instance.
     */
    private val moshi = lazy {
        Moshi.Builder().build()
    }

    internal val defaultRoutes: List<SyncEndpointRoute> = emptyList()

    val noteSyncApi = lazy {
        retrofit
            .create(NoteSyncApi::class.java)
    }

    val attachmentApi = lazy {
        retrofit
            .create(AttachmentSyncApi::class.java)
    }

    val recordingApi = lazy {
        retrofit
            .create(RecordingApi::class.java)
    }

    val sessionApi = lazy {
        retrofit
            .create(SessionSyncApi::class.java)
    }

    /**
     * routeApi and loginApi are separate lazies over the same interface, so each holds its own
     * proxy once created.
     */
    val routeApi = lazy {
        retrofit
            .create(ApiClient.LoginApi::class.java)
    }

    val loginApi = lazy {
        retrofit
            .create(ApiClient.LoginApi::class.java)
    }

    val syncRoutes = lazy {
        retrofit
            .create(ApiClient.SyncRoutesApi::class.java)
    }

    val deviceApi = lazy {
        retrofit
            .create(ApiClient.DeviceApi::class.java)
    }

    val profileApi = lazy {
        retrofit
            .create(ApiClient.ProfileApi::class.java)
    }

    val settingsApi = lazy {
        retrofit
            .create(ApiClient.SettingsApi::class.java)
    }

    /**
     * Reading this value forces syncEndpointSelector first, so the selector exists before the
     * manager. The route loader reads the API key, user, device and auth token from preferences
     * each time it runs, so a route fetch uses the credentials current at that moment rather than
     * those present when the manager was built.
     */
    val endpointManager = lazy {
        SyncEndpointManager(
            userPreferences = userPreferences,
            selector = syncEndpointSelector.value,
            routeLoader = { baseUrl ->
                val cfg = ApiConfig(
                    baseUrl = baseUrl,
                    apiKey = userPreferences.getApiKey(),
                    userId = userPreferences.getUserId(),
                    deviceId = userPreferences.getDeviceId(),
                    authToken = userPreferences.getAuthToken()
                )
                val routesApi = retrofit
                    .create(cfg, ApiClient.LoginApi::class.java)
                routesApi.getSyncRoutes()
            }
        )
    }

    val clockApi = lazy {
        retrofit
            .create(NoteSyncClockApi::class.java)
    }

    val syncEndpointSelector = lazy {
        SyncEndpointSelector()
    }

    val storageApi = lazy {
        retrofit
            .create(StorageInfoApi::class.java)
    }

    fun getMoshi(): Moshi = moshi.value

    /**
     * Each call runs the manager's refresh, and any exception from it reaches the caller without
     * being logged here.
     */
    suspend fun resolveSyncRoute(): SyncEndpointRoute {
        val route = endpointManager.value.refresh()

        AppLogger.logger.i(
            "NoteSync endpoint selection resolved " +
                "endpoint=${route.endpoint.url} " +
                "generation=${route.generation}"
        )

        return route
    }
}
