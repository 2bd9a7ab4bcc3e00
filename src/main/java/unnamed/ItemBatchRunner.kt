/*
 * Loads the dialog's thumbnails one at a time, in index order.
 */
package unnamed

class ItemBatchRunner(private val dialog: ImagePickerDialog) {
    suspend fun run() {
        for (i in 0 until dialog.itemViews.size) {
            dialog.loadThumbnail(i)
        }
    }
}
