/*
 * Loads the desktop-binding settings into a state flow with refresh and rebinds with selectDesktop
 * via WechatSettingsApi. Each call bumps generation and checks isCurrent before writing, so
 * superseded requests and a changed device id never publish their results; refresh is skipped
 * during a selection.
 */
package unnamed

import ai.brironex.data.remote.api.WechatBinding
import ai.brironex.data.remote.api.WechatDesktop
import ai.brironex.data.remote.api.WechatSelection
import ai.brironex.data.remote.api.WechatSettingsApi
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WechatDesktopSync(
    private val api: WechatSettingsApi,
    private val deviceIdProvider: () -> String?,
) {
    private val state = MutableStateFlow(WechatSettingsState())
    val publicState: StateFlow<WechatSettingsState> = state.asStateFlow()
    private val initialDeviceId = deviceIdProvider()
    /**
     * Bumped by every request; an in-flight call whose captured value no longer matches drops its
     * results.
     */
    var generation = 0
    var disposed = false
    private var selectionInProgress = false

    // A result only counts for the latest request while the device id seen at construction is still current;
    // otherwise the state is reset.
    fun isCurrent(expected: Int): Boolean {
        // A stale generation or a disposed instance returns false without resetting state; a null
        // initial device id makes every check fail.
        if (!disposed && expected == generation) {
            if (initialDeviceId != null && initialDeviceId == deviceIdProvider()) return true
            state.value = WechatSettingsState()
        }
        return false
    }

    suspend fun refresh() {
        if (disposed || selectionInProgress) return
        val expected = ++generation
        if (!isCurrent(expected)) return
        state.value = state.value.copy(loading = true, error = false)
        try {
            val binding = api.binding()
            val desktops = api.desktops().desktops.toMutableList()
            // The bound desktop is moved to the front, rebuilt from the binding fields; e.g. list
            // [A, B] bound to B becomes [B, A].
            if (binding.deviceId.isNotEmpty()) {
                desktops.removeAll { it.id == binding.deviceId }
                desktops.add(0, WechatDesktop(binding.deviceId, binding.deviceName, binding.online))
            }
            if (isCurrent(expected)) state.value = WechatSettingsState(binding, desktops)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (isCurrent(expected)) state.value = state.value.copy(error = true)
        } finally {
            if (isCurrent(expected)) state.value = state.value.copy(loading = false)
        }
    }

    suspend fun selectDesktop(id: String) {
        val current = state.value
        if (disposed) return
        val binding = current.binding
        // Ignored while loading, without a binding, for a blank id, for the already bound id, or
        // for an id absent from the device list.
        if (current.loading || binding == null || id.isBlank() || id == binding.deviceId) return
        if (current.devices.none { it.id == id }) return
        val expected = ++generation
        if (!isCurrent(expected)) return
        selectionInProgress = true
        state.value = current.copy(loading = true, error = false)
        try {
            val selected = api.select(WechatSelection(id))
            val nextDevices = current.devices.toMutableList()
            if (selected.deviceId.isNotEmpty()) {
                val desktop = WechatDesktop(selected.deviceId, selected.deviceName, selected.online)
                val index = nextDevices.indexOfFirst { it.id == desktop.id }
                // A returned desktop replaces its entry in place or, if unlisted, is prepended.
                if (index >= 0) nextDevices[index] = desktop else nextDevices.add(0, desktop)
            }
            if (isCurrent(expected)) state.value = current.copy(binding = selected, devices = nextDevices, loading = false, error = false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Falls back to the snapshot taken before loading was set, so the device list and
            // binding stay unchanged.
            if (isCurrent(expected)) state.value = current.copy(error = true)
        } finally {
            // Cleared on every exit, including cancellation, so refresh is allowed again.
            selectionInProgress = false
            if (isCurrent(expected)) state.value = state.value.copy(loading = false)
        }
    }
}

/** The copy that WechatDesktopSync makes of a WechatSettingsState (loading is its busy flag). */
fun WechatSettingsState.copy(
    binding: WechatBinding? = this.binding,
    devices: List<WechatDesktop> = this.devices,
    loading: Boolean = busy,
    error: Boolean = this.error,
) = WechatSettingsState(binding, devices, loading, error)
