/*
 * Extension functions on NativeBridge, each suspending while it collects one flow and forwards its
 * values to a bridge callback. The desktop-binding watcher compares current values with the last
 * ones seen, so onDesktopBindingChanged fires only on a real change.
 */
package unnamed

import ai.brironex.data.sync.NoteSyncService
import ai.brironex.ui.editor.NativeBridge
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun NativeBridge.observeDesktopBinding() {
    // Seeded before collecting, so the first combined emission calls back only if something
    // already differs.
    var lastDesktop = boundDesktop()
    var lastState = GlobalState.store().currentState()
    // re-evaluate the binding whenever either source emits
    combine(GlobalState.store().state, remoteAccess.client.state) { _, _ -> }
        .collect {
            val desktop = boundDesktop()
            val state = GlobalState.store().currentState()
            if (desktop != lastDesktop || state != lastState) {
                lastDesktop = desktop
                lastState = state
                onDesktopBindingChanged()
            }
        }
}

internal suspend fun NativeBridge.forwardRemoteAccessState() {
    remoteAccess.state.collect { onRemoteAccessState(it) }
}

internal suspend fun NativeBridge.followGlobalUpdates() {
    // collectLatest cancels a still-running onGlobalUpdate when a newer update arrives.
    GlobalState.updates.collectLatest { onGlobalUpdate(it) }
}

internal suspend fun NativeBridge.forwardCaptureUploads() {
    val service: NoteSyncService = captureSyncService()
    service.captureUploadSaved.collect { onCaptureUploadSaved(service, it) }
}
