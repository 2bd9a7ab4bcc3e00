/*
 * Keeps a relay link to a bound desktop device for the app, sending connect, acquire, send and
 * release calls through a DeviceLinkManager on the main dispatcher. obtainSession builds one
 * session per account by wiring a RelayClient, transport, stream and fetcher into an HttpRequest
 * kept in `session`, and cancels the scope of the session it replaces. The companion helpers check
 * sign-in both before and after each suspending lookup, so a sign-out during the wait still ends
 * in authentication_required. withDesktopClient connects, acquires, reads the bound desktop device
 * id, runs the caller's block and always releases the key.
 */
package unnamed

import ai.brironex.BrironexApp
import ai.brironex.data.remote.remoteaccess.RemoteAccessClient
import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class RemoteRelayManager(app: BrironexApp) {
    val context: Context = app
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and session scopes built
     * in obtainSession are parented to this job.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val preferences: SharedPreferences = app.getSharedPreferences("remote-relay", 0)
    /**
     * Passing this::newClient means each client the link manager creates is a new
     * RemoteAccessClient built from the app context.
     */
    val relayClient =
        DeviceLinkManager(scope, DependencyProvider(12), this::newClient, DependencyProvider(13))
    var clientCallback: ClientCallback? = null
    var lastError: String? = null
    @Volatile
    var started = false
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    var pendingJob: Job? = null
    val cache = LinkedHashMap<String, Any?>()
    val lock = RelayLock()

    // Launched before the remaining properties are initialized.
    init {
        scope.launch {
            relayClient.start()
        }
    }

    val enabled = MutableStateFlow(false)
    var session: HttpRequest? = null
    var lastUpdateTime = 0L

    /**
     * The returned Job lets a caller join it when the link must exist before the next step, as
     * withDesktopClient does.
     */
    fun connect(
        key: Any,
        token: String,
        onClosed: () -> Unit,
    ): Job =
        scope.launch {
            relayClient.connect(key, token, onClosed)
        }

    fun disconnect(key: Any): Job =
        scope.launch {
            relayClient.disconnect(key)
        }

    fun newClient() = RemoteAccessClient(context)

    /**
     * The call moves to the same main dispatcher that connect and disconnect launch on, so
     * relayClient is only used from one dispatcher.
     */
    suspend fun acquireClient(key: Any): DesktopConnection =
        withContext(Dispatchers.Main.immediate) {
            relayClient.acquire(key)
        }

    fun isConnected(): Boolean {
        val session = relayClient.session
        // The link counts as connected only while the session's bound account still equals what
        // its account provider returns now, so after an account switch this returns false even if
        // the socket is still open.
        if (session != null && session.boundAccount == session.accountProvider.invoke()) {
            val connector = session.connection
            if (connector != null && !connector.isClosed()) {
                return true
            }
        }
        return false
    }

    suspend fun send(
        key: Any,
        action: String,
        payload: String,
    ): Any? = withContext(Dispatchers.Main.immediate) {
        relayClient.send(key, action, payload)
    }

    companion object {
        @JvmStatic
        suspend fun listRemoteDevices(holder: TaggedHolder) =
            holder.listDevices(false).map {
                TaggedHolder.toRelayDevice(it)
            }

        @JvmStatic
        suspend fun listAllRemoteDevices(holder: TaggedHolder) =
            holder.listDevices(true).map {
                TaggedHolder.toRelayDevice(it)
            }

        @JvmStatic
        suspend fun requestSession(
            manager: RemoteRelayManager,
            account: Account,
        ): DeviceInfo2 {
            if (!SecureStorage.getConfig().isCurrent(account)) {
                throw ServiceException("authentication_required")
            }
            return RelayClient.fetchSession().also {
                // The second check drops a session that was fetched while the account signed out
                // during the suspension.
                if (!SecureStorage.getConfig().isCurrent(account)) {
                    throw ServiceException("authentication_required")
                }
            }
        }

        @JvmStatic
        suspend fun resolveDesktopDeviceId(
            settings: ConnectionSettings?,
            manager: RemoteRelayManager,
            vault: AccountVault,
            account: Account,
        ): String {
            requireAuthenticated(vault, account)
            // With settings, the remote_access feature is required and the id comes from settings;
            // without settings, the callback from requestDeviceId is turned into a suspension.
            if (settings != null && !settings.features.contains("remote_access")) {
                throw ServiceException("remote_access_disabled")
            }
            val id = if (settings != null) {
                settings.deviceId
            } else {
                val config = ChatHub.Companion.getInstance(manager.context)
                suspendCancellableCoroutine<String> { cont ->
                    config.requestDeviceId { cont.resume(it) }
                }
            }
            requireAuthenticated(vault, account)
            return id
        }

        @JvmStatic
        suspend fun runWithRetry(
            manager: RemoteRelayManager,
            request: TunnelRequest,
        ): RelayResult {
            val watchdog = WatchdogThread()
            watchdog.request = request
            val server = TunnelServer(
                manager.scope,
                { manager.relayClient },
                ProbeCoroutineProvider(10),
            )
            // If start or onStarted throws, the server is stopped before rethrowing, so no
            // half-started server is left on the manager scope.
            try {
                val retry_count = server.listen()
                request.onStarted.invoke()
                return RelayResult(
                    server,
                    retry_count,
                    watchdog
                )
            } catch (e: Throwable) {
                server.close()
                throw e
            }
        }

        @JvmStatic
        fun requireAuthenticated(vault: AccountVault, account: Account) {
            // The vault must report the account as signed in and the account must carry no
            // authError.
            if (!vault.isCurrent(account) || account.authError != null) {
                throw ServiceException("authentication_required")
            }
        }

        @JvmStatic
        suspend fun <T> invokeAsDesktop(
            manager: RemoteRelayManager,
            action: suspend (DesktopConnection, String) -> T,
        ): T = manager.withDesktopClient(Any(), action)
    }

    /**
     * Synchronized so that concurrent callers for the same account get the one cached session
     * rather than building two.
     */
    @Synchronized
    fun obtainSession(account: Account): HttpRequest {
        val current = session
        if (current != null && current.account == account) {
            return current
        }
        val vault = SecureStorage.getConfig()
        requireAuthenticated(vault, account)

        // For the CN region, settings come from the current user's workspace, and a missing
        // workspace counts as unauthenticated; for other regions the device id is resolved later
        // through ChatHub.
        val settings: ConnectionSettings? = if (account.scope == AccountScope.CN) {
            val workspace = SecureStorage.currentUser()?.workspace
                ?: throw ServiceException("authentication_required")
            workspace.settings
        } else {
            null
        }

        // Child scope whose supervisor job is parented to the manager's job.
        val parentContext = scope.coroutineContext
        // Cancelling sessionScope leaves the manager scope running, while cancelling the manager
        // scope also cancels every session.
        val sessionScope = CoroutineScope(parentContext + SupervisorJob(parentContext[Job]))
        val client = RelayClient(
            sessionScope,
            { requestSession(this@RemoteRelayManager, account) },
            { account },
            { requireAuthenticated(vault, account) })

        // The task is built only without settings, and the transport awaits it lazily.
        val deviceIdTask = if (settings == null) {
            SuspendTask {
                resolveDesktopDeviceId(null, this@RemoteRelayManager, SecureStorage.getConfig(), account)
            }
        } else {
            null
        }

        val endpoint = if (settings != null) {
            Endpoint(
                settings.token,
                "wss://" + settings.baseUrl.removePrefix("https://") + "/v1/relay/ws"
            )
        } else {
            null
        }

        val transport = RelayTransport(
            { client.connect(resolveDesktopDeviceId(settings, this@RemoteRelayManager, vault, account)) },
            { deviceIdTask?.await() },
            if (settings == null) {
                { isConnected() }
            } else {
                null
            },
            { endpoint },
        )
        val stream = RelayStream(
            sessionScope,
            { client.reconnect(resolveDesktopDeviceId(settings, this@RemoteRelayManager, vault, account)) },
            { session?.account == account },
            {},
        )
        val verifier = ScoreResult(stream, 10)
        val fetcher = ResultFetcher(
            { client.close() },
            { transport.attach(client) },
            verifier
        )

        val key = HttpRequest(account, sessionScope, client, transport, stream, fetcher)
        // Cancelling the old scope stops its client and stream coroutines before the new session
        // takes over.
        session?.scope?.cancel()
        session = key
        return key
    }

    suspend fun <T> withDesktopClient(
        key: Any,
        block: suspend (DesktopConnection, String) -> T,
    ): T {
        try {
            // Joining makes sure the link exists before acquireClient runs.
            connect(key, SecureStorage.resolveAccount()?.accessToken.orEmpty()) {}.join()
            val client = acquireClient(key)
            val binding = ChatHub.Companion.getInstance(context).bindingState().optJSONObject("desktop_binding")
            // A missing binding object or field reads as blank and raises desktop_unbound.
            val deviceId = binding?.optString("desktop_device_id") ?: ""
            if (deviceId.isBlank()) {
                throw ServiceException("desktop_unbound")
            }
            return block(client, deviceId)
        } finally {
            // NonCancellable lets the release run even when the caller's coroutine was cancelled.
            withContext(NonCancellable + Dispatchers.Main.immediate) {
                relayClient.release(key)
            }
        }
    }
}
