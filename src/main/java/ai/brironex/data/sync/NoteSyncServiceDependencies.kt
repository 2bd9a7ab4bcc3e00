/*
 * Bundles what a note sync service needs as swappable values: endpoint routing, API lookup,
 * binding and network checks, a dispatcher, a clock, credentials and an upload filter. Callers can
 * therefore inject fakes. The production factory wires these to shared singletons. Binding, the
 * network check and uploadability each re-read the stored credential account on every call, so
 * none of them caches a session.
 */
package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.remote.api.SyncApi
import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import android.net.ConnectivityManager
import unnamed.AccountScope as Region
import unnamed.RefreshCredentials
import unnamed.ApiClients
import unnamed.ConnectivityHelper
import unnamed.TokenManager

/**
 * Optional members have defaults, so a minimal instance can be built with no credentials, every
 * note uploadable and no override of the upload attempt.
 */
internal data class NoteSyncServiceDependencies(
    val endpointManager: SyncEndpointManager,
    val syncApiFor: (SyncEndpointRoute) -> SyncApi?,
    val isBound: () -> Boolean,
    val isNetworkAvailable: () -> Boolean,
    val workDispatcher: CoroutineDispatcher,
    val retryDelayMillis: Long,
    val currentTimeMillis: () -> Long,
    val credentials: (() -> RefreshCredentials?)? = null,
    val canUpload: (NoteEntity) -> Boolean = { true },
    val attemptOverride: (suspend (NoteEntity) -> Unit)? = null,
) {
    companion object {
        fun production(
            retryDelayMillis: Long,
            context: Context? = null,
        ): NoteSyncServiceDependencies {
            if (ConnectivityHelper.connectivityManager == null) {
                ConnectivityHelper.connectivityManager = context?.getSystemService(ConnectivityManager::class.java)
            }
            // Because this is evaluated per call, a later sign-out or account switch takes effect
            // without rebuilding the dependencies.
            val credentials: () -> RefreshCredentials? = { TokenManager.loadCredentials() }
            val endpointManager = ApiClients.syncEndpointManager
            // The flag passed to ConnectivityHelper is false only when the session's region is
            // Region.CN. With no session it is true, since null differs from Region.CN.
            return NoteSyncServiceDependencies(
                endpointManager = endpointManager,
                syncApiFor = { route -> ApiClients.lazyDependency5[route.endpoint.url] },
                isBound = { credentials() != null },
                isNetworkAvailable = {
                    ConnectivityHelper.isNetworkAvailable(credentials()?.scope != Region.CN)
                },
                workDispatcher = Dispatchers.IO,
                retryDelayMillis = retryDelayMillis,
                currentTimeMillis = System::currentTimeMillis,
                credentials = credentials,
                canUpload = { entity -> isUploadable(entity) },
            )
        }

        // Accounts of the first region upload every note; those of the second only
        // audio and meeting recordings that are sent as files.
        private fun isUploadable(entity: NoteEntity): Boolean {
            // Any region ordinal other than 0 or 1 throws NoWhenBranchMatchedException instead of
            // deciding.
            return when (TokenManager.loadCredentials()?.scope?.ordinal ?: 0) {
                0 -> true
                1 -> NoteSource.fromValue(entity.noteSource) in
                    setOf(NoteSource.Audio, NoteSource.MeetingRecording) &&
                    SyncUploadPayloadPolicy.contentTypeFor(entity) == "file"
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
