/*
 * Dispatches an incoming intent to one of three MainActivity handlers inside a suspend call.
 */
package unnamed

import ai.brironex.MainActivity
import android.content.Intent

class ShareIntentCoroutine(
    private val activity: MainActivity,
    private val intent: Intent,
    private val variant: Int,
) {
    // The variant picks which intent handler of the activity runs.
    suspend fun run() {
        // Any variant other than 0 or 1 falls through to the view handler.
        when (variant) {
            0 -> activity.handleSingleShare(intent)
            1 -> activity.handleMultipleShare(intent)
            else -> activity.handleViewIntent(intent)
        }
    }
}
