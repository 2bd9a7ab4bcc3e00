/*
 * Fills the capture menu's sheet (bottom_sheet_more_action): one row per option, in the given
 * order. Choosing a row closes the sheet and hands the option on; the close button only closes.
 */
package unnamed

import ai.brironex.databinding.BottomSheetMoreActionBinding
import ai.brironex.databinding.ItemMoreActionBinding
import android.view.LayoutInflater
import android.view.View

class MoreActionAdapter(
    private val actions: List<NavigationCapture>,
    private val usePreset: Boolean,
    private val onAction: ((NavigationCapture) -> Unit)?,
) : (View, BottomSheetFragment) -> Unit {
    override fun invoke(view: View, sheet: BottomSheetFragment) {
        val binding = BottomSheetMoreActionBinding.bind(view)
        binding.btnClose.setOnClickListener { sheet.dismiss() }
        val inflater = LayoutInflater.from(view.context)
        for (action in actions) {
            val row = ItemMoreActionBinding.inflate(inflater, binding.actionRows, true)
            row.actionIcon.setImageResource(action.iconRes)
            row.actionLabel.setText(action.labelRes)
            row.root.setOnClickListener {
                sheet.dismiss()
                onAction?.invoke(action)
            }
        }
    }
}
