/*
 * The options of the capture menu: a new text note, a photo, images from the gallery, files.
 */
package unnamed

import ai.brironex.R

enum class NavigationCapture(val labelRes: Int, val iconRes: Int) {
    NOTE(R.string.capture_new_note, R.drawable.ic_file_type_note),
    TAKE_PHOTO(R.string.capture_photo, R.drawable.ic_file_type_image),
    UPLOAD_IMAGE(R.string.capture_upload_image, R.drawable.ic_file_type_image),
    SELECT_FILES(R.string.capture_select_files, R.drawable.ic_file_type_file);

    companion object {
        /** The fixed set the menu offers when asked for its preset. */
        @JvmField
        val PRESET_ACTIONS: List<NavigationCapture> = listOf(NOTE, TAKE_PHOTO, UPLOAD_IMAGE, SELECT_FILES)
    }
}
