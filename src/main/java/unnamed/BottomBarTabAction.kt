/*
 * Collects source into a collector chosen by kind: 0, 1 and 2 are passed on to BottomBarCollector,
 * and any other value uses TranscriptEmitter.
 */
package unnamed

import ai.brironex.ui.main.BottomBarFragment

/**
 * Collects [source] for [fragment] with the collector selected by [kind].
 */
class BottomBarTabAction(
    private val source: LifecycleArg,
    private val fragment: BottomBarFragment,
    private val kind: Int,
) {

    suspend fun run(): Unit = when (kind) {
        0 -> {
            source.collect(BottomBarCollector(fragment, 0))
        }
        1 -> {
            source.collect(BottomBarCollector(fragment, 1))
        }
        2 -> {
            source.collect(BottomBarCollector(fragment, 2))
        }
        else -> {
            source.collect(TranscriptEmitter(fragment))
        }
    }
}
