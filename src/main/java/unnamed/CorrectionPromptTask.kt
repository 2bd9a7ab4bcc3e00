/*
 * The correction prompt RecordingSaver waits on after a stop from the bottom bar: the main screen's
 * finish dialog, or SKIP once the screen is gone.
 */
package unnamed

import ai.brironex.MainActivity
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation

class CorrectionPromptTask(
    private val activity: WeakReference<MainActivity>,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend () -> SessionStateResult {
    override suspend fun invoke(): SessionStateResult = activity.get()?.chooseRecordingCorrection() ?: SessionStateResult.SKIP
}
