/*
 * The main screen's gallery picker: registered with the activity when it is created, it launches
 * the system photo picker and hands a non-empty list of picked image URIs to onImagesPicked, which
 * the caller sets before each launch. An empty pick (cancelled) reaches no one.
 */
package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class ImagePickerHelper(activity: ComponentActivity) {
    var onImagesPicked: ((List<Uri>) -> Unit)? = null

    val pickLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        activity.registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
            if (uris.isNotEmpty()) onImagesPicked?.invoke(uris)
        }

    // Duration in milliseconds of a picked audio or video file (the upload's media notes), 0 when
    // the file reports none.
    fun readDuration(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } finally {
            retriever.release()
        }
    }
}
