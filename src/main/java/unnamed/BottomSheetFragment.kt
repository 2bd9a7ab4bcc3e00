/*
 * Builds a bottom sheet dialog from fragment arguments. onCreate copies the sizing, layout, corner
 * and color options into the fields. onCreateDialog reads contentLayoutId, inflates that layout,
 * hands it to contentInitializer, and installs it in a sheet dialog. onStart then resizes and
 * positions the dialog's window. onCreateDialog depends on contentLayoutId already being set, either
 * in onCreate from the arguments or by a subclass.
 */
package unnamed

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

open class BottomSheetFragment : DialogFragment() {

    var maxHeightRatio: Float = 0.7f
    var peekHeightRatio: Float = 0.5f
    var contentLayoutId: Int = 0
    var contentInitializer: MoreActionAdapter? = null
    var backgroundColor: Int = Color.WHITE
    var cornerRadius: Float = 16f

    @Override
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            maxHeightRatio = it.getFloat("arg_max_height_ratio", 0.7f)
            peekHeightRatio = it.getFloat("arg_peek_height_ratio", 0.5f)
            contentLayoutId = it.getInt("arg_content_layout_id", 0)
            cornerRadius = it.getFloat("arg_corner_radius", 16f)

            // A nonzero color resource id wins over the raw color argument. With no arguments
            // bundle at all, every field keeps its default.
            val themeColor = it.getInt("arg_background_color_res", 0)
            backgroundColor = if (themeColor != 0) {
                ColorResolver.getColor(requireContext(), themeColor)
            } else {
                it.getInt("arg_background_color", Color.WHITE)
            }
        }
    }

    @Override
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // The width cap applies only when a dimension resource is given. A missing bundle or a
        // value of 0 leaves the behavior's maxWidth unchanged.
        val maxWidthResId = arguments?.getInt("arg_max_width_res", 0) ?: 0
        if (maxWidthResId != 0) {
            val widthPx = resources.getDimensionPixelSize(maxWidthResId)
            dialog.behavior.maxWidth = widthPx
        }

        // A zero layout id never yields a dialog, because the exception below is the only other
        // exit.
        if (contentLayoutId != 0) {
            val contentView = LayoutInflater.from(context).inflate(contentLayoutId, null)
            // The initializer receives the inflated view before it is attached to the dialog,
            // since it was inflated without a parent.
            contentInitializer?.invoke(contentView, this)
            dialog.setContentView(contentView)

            // The posted action runs only later, from the view's message queue, after the dialog
            // has been returned.
            contentView.post(DialogPostAction(dialog, 2, this))
            return dialog
        }

        throw IllegalStateException("Content layout id must be set. Override getContentLayoutId() or use Builder.setContentView()")
    }

    @Override
    final override fun onStart() {
        super.onStart()
        val dialog = dialog as? BottomSheetDialog
        val window = dialog?.window
        if (window != null) {
            window.setLayout(-1, -1)
            window.setGravity(80)
        }
    }
}
