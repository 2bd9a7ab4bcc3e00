/*
 * Owns at most one `LinkSession`. The first call to `runConnection` creates it, starts collecting
 * it on the main remote dispatcher and connects it with the pairing code and account id. Later
 * calls return the same session. Status checks only trust state or entries whose account and
 * device match the current account and device provider, so stale data from another account reads
 * as unlinked.
 */
package unnamed

import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DeviceLinkManager(
    private val scope: CoroutineScope,
    private val settings: DependencyProvider,
    private val sessionFactory: LinkSessionFactory,
    private val deviceIdProvider: DependencyProvider,
) {
    private var session: LinkSession? = null
    private var collectJob: Job? = null
    private var linkRequest: LinkRequest? = null
    private var lastRequestTime: Long = 0L
    private val dispatcher: RemoteDispatcher = Dispatchers3.main
    private val pendingRequests = LinkedHashMap<String, Any?>()

    private var accountId: String? = SecureStorage.currentAccountId()
    private var device: DeviceInfo = deviceIdProvider.invoke() as DeviceInfo

    private val statusFlow = AndroidUtils.createState("")
    private var pairingCode = ""
    private var ready = true

    /**
     * Volatile so that `toStatusJson` sees the latest state written on another thread.
     */
    @Volatile
    private var connectionState = LinkState(null, null, "", "closed", null)

    suspend fun runConnection(): LinkSession {
        runOnDispatcher()
        val current = session
        if (current != null) {
            return current
        }
        // Stored before the collector launches, so any reentrant call returns this session instead
        // of creating a second one.
        val newSession = sessionFactory.invoke()
        session = newSession
        collectJob =
            scope.launch(
                dispatcher,
                CoroutineStart.UNDISPATCHED,
                SessionCollectTask(newSession, this, null, 10),
            )
        if (!ready) {
            newSession.prepare()
        }
        val code = pairingCode
        // A missing account id is sent as an empty string.
        val account = accountId ?: ""
        LinkSession.connect(newSession, code, account)
        return newSession
    }

    fun isCurrentDevice(entry: ActivityEntry): Boolean {
        // Returns false for a null or blank account, or when either the account or the device
        // differs from the current one.
        if (entry.accountId.isNullOrBlank() ||
            entry.accountId != SecureStorage.currentAccountId() ||
            entry.device != deviceIdProvider.invoke()
        ) {
            return false
        }
        return true
    }

    suspend fun runOnDispatcher() {
        withContext(dispatcher, LinkSetupTask(this, null, 7))
    }

    fun toStatusJson(): JSONObject {
        // A stale state is dropped. For example, after an account switch the result is an empty
        // `device_id`, no `error_code` key (org.json removes keys put with null), and `linked` and
        // `connecting` both false.
        val state =
            connectionState.takeIf {
                it.accountId == SecureStorage.currentAccountId() && it.device == deviceIdProvider.invoke()
            }
        return JSONObject()
            .put("device_id", state?.deviceId.orEmpty())
            .put("error_code", state?.errorCode)
            .put("linked", state?.status == "linked")
            .put("connecting", state?.status == "connecting")
    }
}
