/*
 * Extension functions that each collect one ImmersiveModeHost view-model flow, passing every value
 * to its handler until the flow ends or the caller is cancelled.
 */
package unnamed

internal suspend fun ImmersiveModeHost.collectEffects() {
    viewModel().effects.collect { onEffect(it) }
}

internal suspend fun ImmersiveModeHost.collectUpdates() {
    viewModel().updates.collect { onUpdate(it) }
}

internal suspend fun ImmersiveModeHost.collectSignals() {
    viewModel().signals.collect { onSignal(it) }
}

internal suspend fun ImmersiveModeHost.observeImmersiveMode() {
    viewModel().savedState.stateFlow("immersiveModeState").collect { applyImmersiveMode(it) }
}
