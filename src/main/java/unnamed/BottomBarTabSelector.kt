package unnamed

import kotlinx.coroutines.flow.Flow

import ai.brironex.ui.main.BottomBarFragment

class BottomBarTabSelector(
    private val flow: Flow<*>,
    private val fragment: BottomBarFragment,
    private val target: Int
) {
    /**
     * Suspends until the flow completes or the caller is cancelled.
     */
    suspend fun select() {
        // Any variant other than 0 uses the second collector mode
        flow.collect(BottomBarStateCollector(fragment, if (target == 0) 0 else 1))
    }
}
