/*
 * Builds a clickable, focusable vertical tile: an image scaled to fit, with a centered caption
 * below it using tabular figures. All sizes derive from the given outer width and the display
 * density.
 */
package unnamed;

import ai.brironex.R;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

public final class ImageTileView extends LinearLayout {

    public final TextView titleView;
    public final int contentWidth;
    public final ImageView imageView;
    public final int imageHeight;
    public final float density;

    public ImageTileView(Context context, int w) {
        super(context);
        this.density = this.getResources().getDisplayMetrics().density;
        // Padding is 7dp. For w = 300 at density 2: p = 14, so contentWidth = 300 - 28 - 12 = 260
        // and imageHeight = (int)(260 * 1.3) = 338.
        int p = (int)(7f * this.density);
        this.contentWidth = w - p * 2 - ((int)(6f * this.density));
        this.imageHeight = (int)(((float)this.contentWidth) * 1.3f);

        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.imageView = img;

        TextView txt = new TextView(context);
        TextViewCompat.setTextAppearance(txt, 2131100753);
        // Gravity 17 is Gravity.CENTER, which centers the caption text both ways.
        txt.setGravity(17);
        txt.setTypeface(Typeface.create("sans-serif-medium", 0));
        txt.setTextColor(ColorResolver.getColor(context, R.color.text_primary));
        txt.setFontFeatureSettings("tnum");
        this.titleView = txt;

        this.setOrientation(1);
        // The width is fixed to w, and the height of -2 (WRAP_CONTENT) grows to fit the image plus
        // caption.
        this.setLayoutParams(new ViewGroup.LayoutParams(w, -2));
        this.setPadding(p, p, p, p);
        this.addView(img, new LinearLayout.LayoutParams(-1, this.imageHeight));
        LinearLayout.LayoutParams title_p = new LinearLayout.LayoutParams(-1, -2);
        title_p.topMargin = (int)(5f * this.density);
        this.addView(txt, title_p);
        this.setClickable(true);
        this.setFocusable(true);
    }
}
