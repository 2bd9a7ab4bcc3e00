/*
 * DesktopPdfFragment's thumbs button: a popup menu with one row per action that the Coremio embed
 * page offers on its item (the fragment's pdfItems), each row running that action. The body is
 * ClickHandler2's kind 2, moved here under the fragment's name for it.
 */
package unnamed;

import ai.brironex.databinding.ItemPopMenuBinding;
import ai.brironex.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class BindingClickAction implements View.OnClickListener {
    public final DesktopPdfFragment fragment;
    public final int kind;
    public final ToolbarViews views;

    public BindingClickAction(DesktopPdfFragment fragment, int kind, ToolbarViews views) {
        this.fragment = fragment;
        this.kind = kind;
        this.views = views;
    }

    @Override
    public void onClick(View view) {
        DesktopPdfFragment fragment = this.fragment;
        ImageButton anchor = (ImageButton) this.views.menuButton;
        Context context = fragment.requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(1);
        // 220 dp converted to pixels and truncated, so density 2.75 gives 605. Height -2
        // is WRAP_CONTENT, and true makes the popup focusable.
        int width = (int) (220.0F * fragment.getResources().getDisplayMetrics().density);
        PopupWindow window = new PopupWindow(layout, width, -2, true);
        // One inflated row per action option, in list order.
        for (ActionItem option : (List<ActionItem>) fragment.pdfItems) {
            ItemPopMenuBinding binding = ItemPopMenuBinding.inflate(LayoutInflater.from(fragment.requireContext()), layout, false);
            binding.ivIcon.setImageResource(DesktopPdfFragment.Companion.iconForState(option.type));
            binding.tvTitle.setText(option.title);
            binding.getRoot().setOnClickListener(new OptionClickListener(window, fragment, option, 0));
            layout.addView(binding.getRoot());
        }
        window.setBackgroundDrawable(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.bg_popup));
        window.setElevation(8.0F * fragment.getResources().getDisplayMetrics().density);
        window.setOnDismissListener(new PopupDismissListener2(fragment, window, 0));
        // Stored on the fragment before showing, so the fragment holds a handle to the
        // open popup.
        fragment.popup = window;
        // 8388613 is Gravity.END, which aligns the popup's end edge with the anchor's.
        window.showAsDropDown(anchor, 0, 0, 8388613);
    }
}
