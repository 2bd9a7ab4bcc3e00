/*
 * The recorder of one app files directory: its session store (manifests and WAV chunks under
 * files/recordings), the exporter that turns a session into one audio file (under
 * cache/recordings), and the per-session locks that recording, recovery and the WAV optimisation
 * share. getOrCreateInstance keeps one controller per files directory. isSessionRunning is what
 * the account code checks: account switches and new sign-ins are refused while a session runs.
 */
package unnamed

import ai.brironex.R
import android.content.Context
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class RecordingController(val context: Context, val scope: CoroutineScope) {
    val sessionStore = RecordingSessionManager(
        File(context.filesDir, "recordings"),
        { System.currentTimeMillis() },
        { UUID.randomUUID().toString() },
    )

    /** 16 kHz mono 16-bit PCM, the format WavFileWriter writes. */
    val chunkMerger = RecordingExporter(
        File(context.cacheDir, "recordings"),
        sessionStore,
        AudioFormat(16000, android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, 2, 16384),
        object : CredentialsReader {
            override fun invoke(): String = context.getString(R.string.note_details_untitled)
        },
    )

    val mutex = SessionLockManager()

    companion object {
        @JvmField
        @Volatile
        var isSessionRunning: Boolean = false

        /** Controllers by absolute files directory path. */
        @JvmField
        val sessionRegistry = LinkedHashMap<String, RecordingController>()

        /**
         * The controller of context's files directory, made on first use with the application
         * context; the scope of later callers is ignored.
         */
        @JvmStatic
        fun getOrCreateInstance(context: Context, scope: CoroutineScope): RecordingController =
            synchronized(sessionRegistry) {
                sessionRegistry.getOrPut(context.filesDir.absolutePath) { RecordingController(context.applicationContext, scope) }
            }
    }
}
