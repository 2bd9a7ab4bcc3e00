/*
 * The main screen's gallery picker: registered with the activity when it is created, it launches
 * the system photo picker and hands a non-empty list of picked image URIs to onImagesPicked, which
 * the caller sets before each launch. An empty pick (cancelled) reaches no one.
 */
package unnamed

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
}
