/*
 * Saves a copy of a file where the user picks (the system's CREATE_DOCUMENT picker): the export
 * helper of DesktopPdfFragment and of the note editor's file viewer. saveAs starts one export at a
 * time; onResult copies the file into the chosen document, off the main thread.
 */
package unnamed

import ai.brironex.R
import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.util.Locale

class FileExporter(
    @JvmField val activity: androidx.fragment.app.FragmentActivity,
    caller: androidx.activity.result.ActivityResultCaller
) {
    /** The export in progress: set by saveAs, taken by the result, cancelled by its host. */
    @JvmField
    var task: PendingExport? = null

    /** The document picker, launched with a CREATE_DOCUMENT intent. */
    private val launcher: ActivityResultLauncher<Intent>

    init {
        // The activity is used for the error message, and the launcher is the one returned when
        // the picker's contract is registered with onResult.
        val registerForActivityResult = caller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::onResult
        )
        launcher = registerForActivityResult
    }

    /**
     * Only one export runs at a time. Task holds the export in progress; the failure path of this
     * method and onResult set it back to null.
     */
    fun saveAs(file: File, fileName: String, flag: Boolean) {
        val export = PendingExport(file, flag)
        val current = task
        if (current != null) {
            // While an export is pending, the new one is aborted at once and no document picker is
            // launched.
            export.abort()
        } else {
            task = export
            try {
                val singleton = MimeTypeMap.getSingleton()
                // The MIME type comes from the text after the last dot, lower-cased with
                // Locale.ROOT. Example: "Report.PDF" looks up "pdf", while "notes" has no dot, so
                // the empty extension is looked up. Any extension without a mapping uses
                // application/octet-stream.
                val lowerCase = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
                val mimeType = singleton.getMimeTypeFromExtension(lowerCase)
                val str = mimeType ?: "application/octet-stream"
                launcher.launch(
                    Intent("android.intent.action.CREATE_DOCUMENT").setType(str).putExtra(
                        "android.intent.extra.TITLE",
                        fileName
                    )
                )
            } catch (e: RuntimeException) {
                // A RuntimeException while launching aborts the stored export and forgets it, so a
                // later saveAs is not refused. It then shows the string resource in a popup on the
                // activity.
                val pending = task
                if (pending != null) {
                    pending.abort()
                }
                task = null
                val string = activity.getString(R.string.camera_unavailable)
                ToastUtils.showErrorToast(activity, string)
            }
        }
    }

    /**
     * The picker's answer: a chosen document gets a copy of the export's file, a cancelled picker
     * aborts it; a failed copy is logged.
     */
    private fun onResult(result: ActivityResult) {
        val export = task ?: return
        task = null
        if (export.aborted) return
        val uri = result.data?.data
        if (result.resultCode != Activity.RESULT_OK || uri == null) {
            export.abort()
            return
        }
        Thread {
            runCatching {
                activity.contentResolver.openOutputStream(uri)!!.use { out -> export.file.inputStream().use { it.copyTo(out) } }
            }.onFailure { AppLogger.shared.w("export failed: " + it.message) }
        }.start()
    }
}
