/*
 * Loads a thumbnail bitmap on the IO dispatcher, then shows it in the dialog's preview and updates
 * the subtitle and the enabled state of the primary button.
 */
package unnamed

import android.graphics.Bitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapLoadCoroutine(
    val `$dialog`: ImagePickerDialog,
    val `$item`: PickerItem,
    val `$isPortrait`: Boolean,
    val `$previewMaxEdge`: Int,
    val `$token`: Int,
    val `$editOptions`: EditOptions,
) {
    suspend operator fun invoke(): Unit {
        val dialog = `$dialog`
        val bitmap: Bitmap? = withContext(
            Dispatchers.IO,
            LoadThumbnailBlock(dialog, `$token`, `$editOptions`, null, 1),
        ) as Bitmap?
        val previewView = dialog.previewView
        val item = `$item`
        val region = item.region
        val portrait = `$isPortrait`
        // The item's region is shown only in portrait; otherwise the preview gets no region.
        val shownRegion = if (portrait) region else null
        previewView.bitmap = bitmap
        previewView.region = shownRegion
        previewView.fitBitmapToBounds()
        // A failed load leaves the preview without a bitmap and swaps the subtitle text.
        if (bitmap == null) {
            dialog.subtitleView.setText(2131755526)
        }
        // Example: a null bitmap still enables the button when the mode is ORIGINAL and either the
        // layout is portrait or previewMaxEdge is 0.
        dialog.primaryButton.setEnabled(
            (bitmap != null || item.mode == EditMode.ORIGINAL)
                    && (portrait || `$previewMaxEdge` == 0)
        )
    }
}
