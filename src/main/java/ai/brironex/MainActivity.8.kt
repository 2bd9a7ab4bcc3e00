/*
 * Keeps the home screen's desktop-link state in step with the current account and its bound
 * desktop device. refreshUserState is the entry point: it resets remote pages, re-queries the
 * coremio entry, checks the device cache against the account and repaints the header.
 * refreshCoremioEntry passes a fresh generation number with each asynchronous check, after first
 * showing the cached entry visibility. refreshDesktopDevices fetches the binding and, when a
 * device dialog is wanted, the device list. On the UI thread it then fills desktopStatus and the
 * device cache, which renderDesktopStatus reads to draw the status chip and the upgrade hint.
 */
package ai.brironex

import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.ui.main.MainHeaderFragment
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AccountStore
import unnamed.AppDialog
import unnamed.AppStateFlows
import unnamed.AuthRepository
import unnamed.BaseActivity
import unnamed.ChatProtocol
import unnamed.ColorResolver
import unnamed.ConnectionKey
import unnamed.CoremioEntryEvent
import unnamed.DesktopDevice
import unnamed.DesktopStatus
import unnamed.DialogBase
import unnamed.DrawableHelper
import unnamed.JsonValues
import unnamed.ResultEnvelope
import unnamed.ToastUtils
import unnamed.VersionParser

class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding
    var headerFragment: MainHeaderFragment? = null
    val authRepository = AuthRepository()
    /**
     * Device list from the last successful refresh. With the two fields below it records which
     * device was bound and which account owned the data; renderDesktopStatus looks up the bound
     * device's name and version here.
     */
    var cachedDesktopDevices: List<DesktopDevice>? = null
    var cachedBoundDesktopDeviceId: String? = null
    var cachedDesktopDevicesOwnerAuid: String? = null
    private var isRefreshingDesktopDevices = false
    /**
     * Remembers a request to show the dialog that arrived while a refresh was running, so the
     * running refresh honours it when it completes.
     */
    private var presentDevicesAfterRefresh = false
    /**
     * While true, refreshDesktopDevices returns at once without fetching.
     */
    private var isSelectingDesktop = false
    var coremioTarget: String? = null
    var desktopStatus = DesktopStatus()
    var desktopStatusVisible = false
    /**
     * desktopStatusKnown is set after a successful device refresh and desktopStatusFailed after a
     * failed one; renderDesktopStatus chooses its reason text and icon from them.
     */
    var desktopStatusKnown = false
    var desktopStatusFailed = false
    private var deviceManagementDialog: AppDialog? = null
    private var deviceManagementView: DialogBase? = null
    private var avatarRefresh: Job? = null
    val recordingAccount: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * With no event this is a full refresh. With an event it proceeds only when the event names
     * the confirmed desktop and is either "linked" or an "event" push that the filter below finds
     * relevant. An event for another device id returns with nothing changed.
     */
    private fun refreshCoremioEntry(event: CoremioEntryEvent? = null) {
        listenToCoremioEntry()
        val desktopDeviceId = confirmedDesktopId()
        val linked = event?.type == "linked"
        if (event != null) {
            if (event.deviceId != desktopDeviceId) return
            if (!linked) {
                if (event.type != "event") return
                val text = event.payload.orEmpty()
                // Only pushes on a known channel that change the MCP servers or the chat connection matter here.
                val push = if (ChatProtocol.channels.any { channel -> text.contains(channel) }) {
                    // Malformed JSON becomes null, which the when below treats as not interesting.
                    try {
                        JSONObject(text)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                // For coremioChatChanged only a first argument object whose type is "connection"
                // counts. Args [{"type":"connection"}] pass; an empty array, a non-array or
                // another type do not.
                val interesting = when (push?.opt("channel")) {
                    "renderer.mcpServersChanged" -> true
                    "renderer.coremioChatChanged" ->
                        (push?.opt("args") as? JSONArray)?.optJSONObject(0)
                            ?.opt("type") == "connection"
                    else -> false
                }
                if (!interesting) return
            }
        }
        // The voice memo dictionary is reloaded only on a full refresh or a linked event, never
        // for a filtered push.
        if (event == null || linked) getVoiceMemoDictionary().reload()
        coremioTarget = coremioTargetNow()

        val remoteAccess = getRemoteAccess()
        val account = entryAccount()
        // Each call takes a new generation number, which is passed to checkEntry together with the
        // account and device it was computed for.
        val generation = ++remoteAccess.entryGeneration
        val key = ConnectionKey(account, desktopDeviceId)
        // When the account or desktop changes, the entry is marked unavailable at once, so the
        // state from the previous pair is not kept.
        if (remoteAccess.entryKey != key) {
            remoteAccess.entryKey = key
            remoteAccess.entryAvailable.value = false
        }
        // The remote check runs only with a non-blank account, a non-blank device id and a live
        // connection; otherwise entryAvailable keeps its current value.
        if (account.isNotBlank() && desktopDeviceId != null && desktopDeviceId.isNotBlank() &&
            remoteAccess.isConnected()
        ) {
            remoteAccess.scope.launch {
                remoteAccess.checkEntry(generation, account, desktopDeviceId, this@MainActivity)
            }
        }

        val coremioQuery = getCoremioQuery()
        val queryAccount = entryAccount()
        val connected = getRemoteAccess().isConnected()
        val onEntryResult = { shown: Boolean -> showCoremioEntry(shown) }
        // The query side has its own generation counter, incremented separately from the
        // remote-access one.
        val queryGeneration = ++coremioQuery.queryGeneration
        // Show the cached state first, then ask the desktop for the current one.
        onEntryResult(ChatProtocol.cachedEntryVisible(coremioQuery.cache, queryAccount, desktopDeviceId))
        if (!desktopDeviceId.isNullOrEmpty() && connected) {
            coremioQuery.scope.launch {
                coremioQuery.loadEntry(linked, desktopDeviceId, queryGeneration, queryAccount, onEntryResult)
            }
        }
    }

    /**
     * presentWhenFinished is OR-ed into the pending flag before the busy check, so a show request
     * made during an in-flight refresh is not lost.
     */
    private fun refreshDesktopDevices(presentWhenFinished: Boolean) {
        presentDevicesAfterRefresh =
            presentDevicesAfterRefresh || presentWhenFinished
        if (isRefreshingDesktopDevices || isSelectingDesktop) return

        val owner = currentAuid()
        // Signed out: the cache is dropped and any open dialog dismissed instead of fetching.
        if (owner == null) {
            clearDesktopDeviceCache(dismissDialog = true)
            return
        }

        isRefreshingDesktopDevices = true
        deviceManagementView?.setBusy(true)
        // The device list is fetched only if a dialog will be shown; otherwise only the binding is
        // fetched and apply receives null.
        val dialogOpen =
            presentDevicesAfterRefresh || deviceManagementDialog?.isShowing == true

        getChatHubService().fetchDesktopBinding { bindingJson ->
            val binding = parseDesktopBindingResult(bindingJson)
            val apply = { devicesJson: String? ->
                runOnUiThread {
                    val hub = getChatHubService()
                    val snapshot = hub.snapshot()
                    // A binding already in the hub snapshot is wrapped in a success envelope so
                    // the same parser handles it, and it takes precedence. If it fails to parse,
                    // the fetched binding is used.
                    val nativeBinding = snapshot.optJSONObject("desktop_binding")
                    val currentBinding = if (nativeBinding != null) {
                        parseDesktopBindingResult(
                            ResultEnvelope.create("code", 200, "status", "success")
                                .put("data", JsonValues.toJsonValue(nativeBinding))
                                .toString(),
                        ) ?: binding
                    } else binding

                    // Order matters: no binding is an error, device data in the snapshot beats the
                    // fetched list, and no list at all counts as an empty success.
                    val devicesOrError: Result<List<DesktopDevice>> = when {
                        currentBinding == null ->
                            Result.failure(IllegalStateException(getString(R.string.desktop_reason_unavailable)))
                        snapshot.has("devices") ->
                            parseDesktopDevicesResult(
                                ResultEnvelope.create("code", 200, "status", "success")
                                    .put("data", JsonValues.toJsonValue(snapshot))
                                    .toString(),
                            )
                        devicesJson != null -> parseDesktopDevicesResult(devicesJson)
                        else -> Result.success(emptyList())
                    }

                    // The busy and pending flags are reset before the lifecycle and owner checks,
                    // so an early return never leaves later refreshes blocked.
                    val renderDialog = presentDevicesAfterRefresh
                    presentDevicesAfterRefresh = false
                    isRefreshingDesktopDevices = false
                    deviceManagementView?.setBusy(false)
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    // If the account changed while the fetch ran, the results belong to the old
                    // account and are discarded along with the cache.
                    if (owner != currentAuid()) {
                        clearDesktopDeviceCache(dismissDialog = true)
                        return@runOnUiThread
                    }

                    // A failure marks the status failed and shows a toast only if the dialog was
                    // requested or is open; the previous cache is left as it was.
                    val devices = devicesOrError.getOrElse { error ->
                        desktopStatusFailed = true
                        renderDesktopStatus()
                        if (renderDialog || deviceManagementDialog?.isShowing == true) {
                            ToastUtils.show(
                                this,
                                getString(R.string.desktop_devices_load_failed, error.message ?: getString(R.string.unknown_error)),
                            )
                        }
                        return@runOnUiThread
                    }
                    // Non-null here, because a null binding already produced a failure above.
                    val boundBinding = currentBinding!!
                    // The name is empty when the bound id is not in the list, for example when no
                    // list was fetched. renderDesktopStatus then falls back to the id suffix.
                    desktopStatus = desktopStatus.update(
                        boundBinding.deviceId,
                        devices.firstOrNull { device -> device.id == boundBinding.deviceId }?.name.orEmpty(),
                        boundBinding.online,
                    )
                    desktopStatusKnown = true
                    desktopStatusFailed = false
                    renderDesktopStatus()
                    cachedDesktopDevices = devices
                    cachedBoundDesktopDeviceId = boundBinding.deviceId
                    cachedDesktopDevicesOwnerAuid = owner
                    if (renderDialog || deviceManagementDialog?.isShowing == true) {
                        showDeviceManagementDialog(devices, cachedBoundDesktopDeviceId)
                    }
                }
            }
            if (dialogOpen) {
                getChatHubService().fetchDesktopDevices { devicesJson -> apply(devicesJson) }
            } else {
                apply(null)
            }
        }
    }

    private fun refreshEnterpriseAvatar() {
        // Any earlier avatar load is cancelled before a new one starts. With no enterprise auid
        // nothing new is launched.
        avatarRefresh?.cancel()
        val auid = AccountStore.current().enterpriseAccount().auid ?: return
        if (headerFragment != null) {
            avatarRefresh = lifecycleScope.launch {
                headerFragment?.setAvatar(
                    loadEnterpriseAvatar(applicationContext, auid),
                )
            }
        }
    }

    fun refreshHomeBackdrops() {
        // A backdrop is captured only while the status chip is visible.
        if (!desktopStatusVisible) return
        binding.desktopStatusBackdrop.captureBackdrop(binding.rvContainer)
    }

    /**
     * The coremio entry is refreshed before recordingAccount changes. The header falls back to the
     * default nickname and no avatar when no user is signed in.
     */
    fun refreshUserState() {
        resetRemotePages()
        refreshCoremioEntry()
        recordingAccount.value = currentAuid()
        clearDesktopDeviceCacheIfAccountChanged()
        headerFragment?.run {
            setConnected(isBound())
            val user = authRepository.currentUser()
            if (user != null) {
                updateUserInfo(user.nickname, user.avatarUrl)
            } else {
                updateUserInfo(getString(R.string.profile_default_nickname), null)
            }
            setStatusIcon(AppStateFlows.status.state.value)
        }
        refreshEnterpriseAvatar()
    }

    fun renderDesktopStatus() {
        val knownDevice = cachedDesktopDevices
            ?.firstOrNull { device -> device.id == desktopStatus.deviceId }
        headerFragment?.let { fragment ->
            val deviceName = knownDevice?.name.orEmpty()
            val version = knownDevice?.version
            fragment.binding?.run {
                // The upgrade hint is shown unless the desktop version parses as 3.27 or later.
                val hideUpgrade = version == null || run {
                    // A version that does not match the pattern, or whose groups are not numbers,
                    // shows the hint. With groups 3 and 26 the hint shows; with 3 and 27 or 4 and
                    // 0 it is hidden.
                    val groups = VersionParser.pattern.matchEntire(version.trim())?.groupValues
                        ?: return@run false
                    val major = groups[1].toIntOrNull() ?: return@run false
                    val minor = groups[2].toIntOrNull() ?: return@run false
                    major > 3 || major == 3 && minor >= 27
                }
                desktopUpgrade.visibility = if (hideUpgrade) View.GONE else View.VISIBLE
                desktopUpgrade.text = fragment.getString(
                    R.string.desktop_version_update_required,
                    deviceName.ifBlank { fragment.getString(R.string.offline_account_desktop_unknown) },
                )
            }
        }
        binding.desktopStatus.setOnClickListener {
            showDeviceManagement()
        }
        // Checked in priority order: unbound first, then failure, then still checking, then
        // missing device, then online state.
        val reason = when {
            !isBound() -> getString(R.string.desktop_reason_unbound)
            desktopStatusFailed -> getString(R.string.desktop_reason_unavailable)
            !desktopStatusKnown -> getString(R.string.desktop_reason_checking)
            desktopStatus.deviceId.isBlank() -> getString(R.string.desktop_reason_missing_device)
            desktopStatus.online -> getString(R.string.desktop_reason_peer_online)
            else -> getString(R.string.desktop_reason_peer_offline)
        }
        // The label falls back from the device name to "Desktop " plus the id's last six
        // characters, so id "abc123456789" gives "Desktop 456789". Failing that, it uses the
        // unknown-desktop string.
        val text = desktopStatus.deviceName
            .ifBlank {
                if (desktopStatus.deviceId.isNotBlank()) "Desktop " + desktopStatus.deviceId.takeLast(6) else ""
            }
            .ifBlank { getString(R.string.offline_account_desktop_unknown) }
        // The checking icon shows only while bound and neither known nor failed. The online icon
        // needs known, online and not failed; every other case is offline.
        val iconRes = when {
            isBound() && !desktopStatusKnown && !desktopStatusFailed ->
                R.drawable.ic_desktop_status_checking
            desktopStatusKnown && desktopStatus.online && !desktopStatusFailed ->
                R.drawable.ic_desktop_status_online
            else -> R.drawable.ic_desktop_status_offline
        }
        val icon = DrawableHelper.getDrawable(this, iconRes)
        val color = ColorResolver.getColor(this, R.color.pet_text_primary)
        val chevron = DrawableHelper.getDrawable(this, R.drawable.ic_inline_arrow_right)
            ?.mutate()?.apply { setTint(color) }
        binding.desktopStatus.text = text
        // The accessibility description joins the label and the reason with a middle dot, for
        // example "Desktop 456789 · <reason>".
        binding.desktopStatus.contentDescription = "$text \u00b7 $reason"
        binding.desktopStatus.setTextColor(color)
        binding.desktopStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
            icon,
            null,
            chevron,
            null,
        )
    }
}
