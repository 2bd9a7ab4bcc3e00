/*
 * The main screen's document picker: registered with the activity when it is created, it opens
 * the system document picker for any type and hands the picked URIs to the listener
 * that pickFiles sets; an empty pick (cancelled) reaches no one. resolve reads a picked file's
 * display name, size and type from its provider.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

class FileInfoResolver(activity: ComponentActivity) {
    // displayName is the name before its last dot (a leading dot keeps the whole name); mimeType is
    // the provider's type, null when it gives none.
    class FileInfo(val fileName: String, val size: Long, val mimeType: String? = null) {
        val displayName: String = fileName.lastIndexOf('.').let { if (it > 0) fileName.substring(0, it) else fileName }
    }

    var listener: ((List<Uri>) -> Unit)? = null

    private val pickLauncher =
        activity.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            if (uris.isNotEmpty()) listener?.invoke(uris)
        }

    fun pickFiles(onPicked: (List<Uri>) -> Unit) {
        listener = onPicked
        pickLauncher.launch(arrayOf("*/*"))
    }

    // Null when the provider knows no display name for the URI.
    fun resolve(context: Context, uri: Uri): FileInfo? {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            val name = cursor.getString(0)?.takeIf { it.isNotBlank() } ?: return null
            return FileInfo(name, if (cursor.isNull(1)) -1L else cursor.getLong(1), context.contentResolver.getType(uri))
        }
        return null
    }
}
