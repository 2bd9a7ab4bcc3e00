/*
 * List adapter that draws the row whose text matches the host's current text with the host's
 * highlight color. updateColors builds a ripple color list and a background tint list from the
 * host's text colors and highlight color, and getView applies them. updateColors runs in the
 * constructor and reads the host's fields as they are at that moment.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class HighlightedItemAdapter extends ArrayAdapter {

    public final HighlightHost host;

    public ColorStateList rippleColor;

    public ColorStateList textColor;

    public HighlightedItemAdapter(HighlightHost highlightHost, Context context, int i, String[] strArr) {
        super(context, i, strArr);
        this.host = highlightHost;
        updateColors();
    }

    public final void updateColors() {
        ColorStateList textColors = this.host.textColors;
        // The ripple list has two entries: the first state set takes the host color for that
        // state, and every other state is fully transparent (0).
        this.rippleColor = textColors != null ? new ColorStateList(new int[][]{new int[]{16842919}, new int[0]}, new int[]{textColors.getColorForState(new int[]{16842919}, 0), 0}) : null;
        // With no highlight color or no text colors there is no tint, and getView falls back to a
        // plain color background or to none.
        if (this.host.highlightColor == 0 || this.host.textColors == null) {
            this.textColor = null;
            return;
        }
        // A negative id in a state array requires that state to be absent, so these entries match
        // hover or the other listed state only when the negated state is off.
        int[] hoveredState = {android.R.attr.state_hovered, -16842919};
        int[] selectedState = {16842913, -16842919};
        HighlightHost highlightHost = this.host;
        int colorForState = highlightHost.textColors.getColorForState(selectedState, 0);
        HighlightHost highlightHost2 = this.host;
        int colorForState2 = highlightHost2.textColors.getColorForState(hoveredState, 0);
        // Entries are ordered specific to general, and the empty state set last acts as the
        // fallback that uses the plain highlight color.
        int[] colors = {ColorAlpha.withAlpha(colorForState, this.host.highlightColor), ColorAlpha.withAlpha(colorForState2, this.host.highlightColor), this.host.highlightColor};
        int[][] states = new int[3][];
        states[0] = selectedState;
        states[1] = hoveredState;
        states[2] = new int[0];
        this.textColor = new ColorStateList(states, colors);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        if (view2 instanceof TextView) {
            Drawable background = null;
            // Only the row whose text equals the host's current text is highlighted, and only when
            // the highlight color is non-zero.
            if (this.host.getText().toString().contentEquals(((TextView) view2).getText()) && this.host.highlightColor != 0) {
                background = new ColorDrawable(this.host.highlightColor);
                if (this.rippleColor != null) {
                    // The ripple wrap is used only when there is a ripple color, and the tint set
                    // on the background may be null.
                    background.setTintList(this.textColor);
                    background = new RippleDrawable(this.rippleColor, background, null);
                }
            }
            ((TextView) view2).setBackground(background);
        }
        return view2;
    }
}
