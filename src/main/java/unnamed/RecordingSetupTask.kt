/*
 * Runs after the recording setup sheet opens: asks the bound desktop for its default transcription
 * language (mainAPI.getDefaultTranscriptionLanguage) and, while the same account is current, offers
 * it to the sheet (setLanguage keeps a choice the user already made). Without a bound desktop, or
 * when the desktop doesn't answer, the sheet keeps its own default.
 */
package unnamed

import ai.brironex.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

class RecordingSetupTask(
    private val setup: RecordingSetupDialog,
    private val auid: String?,
    private val activity: MainActivity,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val target = activity.voiceMemoTarget() ?: return null
        val reply = runCatching { SendRemoteRequest(target, "mainAPI.getDefaultTranscriptionLanguage", JSONArray(), activity).let { it as? JSONObject ?: JSONObject(it.toString()) } }
            .onFailure { Logger4.w(it, "Default transcription language unavailable") }.getOrNull() ?: return null
        if (reply.optInt("code") != 200 || auid != activity.currentAuid()) return null
        TranscriptLanguage.findByCodeOrNull(reply.optString("data"))?.let { setup.setLanguage(it) }
        return null
    }
}
