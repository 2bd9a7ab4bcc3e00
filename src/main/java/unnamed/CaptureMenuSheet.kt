/*
 * The capture menu: a bottom sheet of capture actions (a new note, photo, gallery images, files)
 * that hands the chosen one to onAction.
 */
package unnamed

import ai.brironex.R
import androidx.fragment.app.FragmentManager

object CaptureMenuSheet {
    @JvmStatic
    fun show(
        fragmentManager: FragmentManager,
        includeNote: Boolean,
        presetOnly: Boolean,
        onAction: ((NavigationCapture) -> Unit)?,
        defaultsMask: Int
    ): BottomSheetFragment {
        // Set bits in defaultsMask mean the matching option takes its default value
        val noteAllowed = if ((defaultsMask and 2) != 0) true else includeNote
        // The sense is inverted here: a clear bit 4 selects the alternate style. With mask 0
        // the sheet is alternate, so NOTE is never offered. Mask 14 gives NOTE, TAKE_PHOTO,
        // UPLOAD_IMAGE and SELECT_FILES.
        val alternateStyle = (defaultsMask and 4) == 0
        val usePreset = if ((defaultsMask and 8) != 0) false else presetOnly
        val actions: List<NavigationCapture> = if (usePreset) {
            NavigationCapture.PRESET_ACTIONS
        } else {
            buildList {
                if (noteAllowed && !alternateStyle) add(NavigationCapture.NOTE)
                addAll(listOf(NavigationCapture.TAKE_PHOTO, NavigationCapture.UPLOAD_IMAGE, NavigationCapture.SELECT_FILES))
            }
        }
        val backgroundColorRes = if (alternateStyle) R.color.text_on_accent else R.color.surface
        // The alternate style passes 0, so no maximum-width resource is set.
        val maxWidthRes = if (alternateStyle) 0 else R.dimen.sheet_content_max_width
        val adapter = MoreActionAdapter(actions, usePreset, onAction)
        val sheet = BottomSheetFragment()
        val bundle = android.os.Bundle()
        bundle.putFloat("arg_max_height_ratio", 0.7f)
        bundle.putFloat("arg_peek_height_ratio", 0.5f)
        bundle.putInt("arg_background_color", -1)
        bundle.putInt("arg_background_color_res", backgroundColorRes)
        bundle.putInt("arg_content_layout_id", R.layout.bottom_sheet_more_action)
        bundle.putFloat("arg_corner_radius", 16.0f)
        bundle.putBoolean("arg_fit_content", true)
        bundle.putInt("arg_max_width_res", maxWidthRes)
        sheet.arguments = bundle
        // The adapter is given to the sheet as its content initializer instead of being stored
        // in the bundle.
        sheet.contentInitializer = adapter
        // DialogFragment.show adds the sheet with no parent view in a reordering-allowed
        // transaction. commit is asynchronous, so the returned sheet may not be attached yet.
        sheet.show(fragmentManager, "MoreActionBottomSheet")
        return sheet
    }
}
