/*
 * Builds a dialog whose whole view tree is made in code: a bold title, an optional subtitle, a
 * scrolling body and a row of buttons on a background with either top-only rounded corners or a
 * fixed drawable. The constructor builds the tree once. onCreate attaches it, and onStart sizes
 * and places the window. addButton adds or restyles buttons kept in a cache keyed by their
 * which value. When the context supplies a lifecycle, its observer is added in onStart and removed
 * in dismiss.
 */
package unnamed;
import ai.brironex.R;
import kotlin.collections.MapsKt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

import java.util.LinkedHashMap;

public final class MessageDialog extends AppCompatDialog {
    /**
     * Insertion-ordered map from which value to the one MaterialButton made for it; addButton
     * fills it and getButton reads it.
     */
    public final LinkedHashMap buttonCache;
    public final DialogLayout buttonContainer;
    public final LinearLayout contentLayout;
    /**
     * True when flag bit 4 is clear; then which -1 is inserted at the front of the button row,
     * otherwise which -2 is.
     */
    public final boolean reverseButtons;
    public final Lifecycle lifecycle;
    public final DialogLifecycleObserver lifecycleObserver;
    public final DialogLayout rootLayout;
    public final float textScale;
    public final TextView titleView;
    public final Typeface typeface;
    public final boolean bottomAligned;
    public final TextView subtitleView;
    public final TextView bodyView;

    // flags: 2 selects full text scale, 4 puts the negative button first, 8 disables the bottom sheet style
    public MessageDialog(Context context, int flags) {
        super(context, 0);
        // Example: flags 6 gives bottom-sheet style, reverse false and scale 1.0; flags 0 gives
        // bottom-sheet style, reverse true and scale 0.8.
        boolean isBottomSheet = !((flags & 8) != 0);
        final boolean reverse = (flags & 4) == 0;
        float scale = ((flags & 2) != 0 ? 1.0f : 0.8f);
        this.textScale = scale;
        this.reverseButtons = reverse;
        this.bottomAligned = isBottomSheet;
        Typeface typeface = Typeface.DEFAULT;
        this.typeface = typeface;
        TextView newStyledTextView = newStyledTextView(R.dimen.text_size_message, R.color.text_primary);
        // Replaces the regular typeface that newStyledTextView applied with the bold style of the
        // same face.
        newStyledTextView.setTypeface(Typeface.create(typeface, 1));
        ViewCompat.setAccessibilityHeading(newStyledTextView, true);
        this.titleView = newStyledTextView;
        TextView newTextViewWithDefaults = newTextViewWithDefaults(this, 0, 2);
        newTextViewWithDefaults.setVisibility(8);
        this.subtitleView = newTextViewWithDefaults;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout = linearLayout;
        TextView newTextViewWithDefaults2 = newTextViewWithDefaults(this, 0, 3);
        newTextViewWithDefaults2.setId(android.R.id.message);
        newTextViewWithDefaults2.setVisibility(8);
        // Adds 3 dp between body lines; the live region makes text set through setMessage get
        // announced by accessibility services.
        newTextViewWithDefaults2.setLineSpacing(dpToPx(3), 1.0f);
        newTextViewWithDefaults2.setAccessibilityLiveRegion(1);
        this.bodyView = newTextViewWithDefaults2;
        final DialogLayout dialogLayout = new DialogLayout(this, context);
        this.buttonContainer = dialogLayout;
        DialogLayout dialogLayout2 = new DialogLayout(context, this);
        dialogLayout2.setOrientation(LinearLayout.VERTICAL);
        dialogLayout2.setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(20));
        if (isBottomSheet) {
            // Only the first four radii, the x/y pairs for top-left and top-right, get 16 dp, so
            // the sheet's bottom corners stay square.
            int surfaceColor = ColorResolver.resolve(context, R.color.surface);
            float radius = dialogLayout2.getResources().getDisplayMetrics().density * 16.0f;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(surfaceColor);
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
            dialogLayout2.setBackground(gradientDrawable);
        } else {
            dialogLayout2.setBackgroundResource(R.drawable.bg_message_dialog);
        }
        dialogLayout2.addView(newStyledTextView, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dpToPx(6);
        dialogLayout2.addView(newTextViewWithDefaults, layoutParams);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(linearLayout);
        scrollView.setFillViewport(false);
        // Height 0 with weight 1 gives the scroll view whatever height is left after title,
        // subtitle and buttons, so a long body scrolls instead of pushing the buttons away.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        layoutParams2.topMargin = dpToPx(12);
        layoutParams2.bottomMargin = dpToPx(20);
        dialogLayout2.addView(scrollView, layoutParams2);
        dialogLayout2.addView(dialogLayout, new LinearLayout.LayoutParams(-1, -2));
        this.rootLayout = dialogLayout2;
        this.buttonCache = new LinkedHashMap();
        Context componentContext = context;
        // The lifecycle is used only when the context implements LifecycleOwner; otherwise it stays
        // null and onStart and dismiss skip the observer.
        if (!(componentContext instanceof LifecycleOwner)) {
            componentContext = null;
        }
        LifecycleOwner lifecycleOwner = (LifecycleOwner) componentContext;
        Lifecycle lifecycle = lifecycleOwner != null ? lifecycleOwner.getLifecycle() : null;
        this.lifecycle = lifecycle;
        this.lifecycleObserver = new DialogLifecycleObserver(this, 0);
        // The body sits inside contentLayout within the scroll view, so anything else added to
        // contentLayout scrolls with it.
        linearLayout.addView(newTextViewWithDefaults2, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Bit 1 of flags picks a second text-size resource and bit 2 replaces textColor with a fixed
     * colour resource. The body passes 3 and gets both; the subtitle passes 2 and gets only the
     * colour.
     */
    public static TextView newTextViewWithDefaults(MessageDialog messageDialog, int textColor, int flags) {
        int textSizeRes = R.dimen.text_size_body;
        if ((flags & 1) != 0) {
            textSizeRes = R.dimen.text_size_button;
        }
        int color = textColor;
        if ((flags & 2) != 0) {
            color = R.color.text_secondary;
        }
        return messageDialog.newStyledTextView(textSizeRes, color);
    }

    @Override
    public final void dismiss() {
        // Removing the observer before super.dismiss means a closed dialog gets no further
        // lifecycle callbacks.
        Lifecycle lifecycleSource = this.lifecycle;
        if (lifecycleSource != null) {
            lifecycleSource.removeObserver(this.lifecycleObserver);
        }
        super.dismiss();
    }

    /**
     * Multiplies by screen density and truncates, e.g. density 2.75 and 3 dp gives 8.25, returned
     * as 8.
     */
    public final int dpToPx(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp);
    }

    public final Button getButton(int which) {
        return (Button) MapsKt.getValue(this.buttonCache, Integer.valueOf(which));
    }

    /**
     * Shared factory for the dialog's text views: it resolves the colour against the view's own
     * context and turns off font padding, so spacing comes only from the margins set in this
     * class.
     */
    public final TextView newStyledTextView(int textSizeRes, int color) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(textSizeRes));
        textView.setTextColor(ColorResolver.resolve(textView.getContext(), color));
        textView.setTypeface(this.typeface);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * charSequence must be non-null because its length is read; empty text hides the body view and
     * any other text shows it.
     */
    public final void setMessage(int textSizeRes, CharSequence charSequence) {
        TextView textView = this.bodyView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(textSizeRes));
        textView.setText(charSequence);
        textView.setVisibility(charSequence.length() == 0 ? 8 : 0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The tree was already built in the constructor and is only attached here.
        setContentView(this.rootLayout);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Lifecycle lifecycleSource = this.lifecycle;
        if (lifecycleSource != null) {
            lifecycleSource.addObserver(this.lifecycleObserver);
        }
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets rootLayout's rounded or drawable background
            // show its own shape.
            window.setBackgroundDrawable(new ColorDrawable(0));
            int widthPixels = window.getContext().getResources().getDisplayMetrics().widthPixels;
            int min;
            if (this.bottomAligned) {
                window.setGravity(81);
                TypedValue typedValue = new TypedValue();
                if (new ContextThemeWrapper(window.getContext(), R.style.BottomSheetTheme).getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                    window.setWindowAnimations(typedValue.resourceId);
                }
                // In bottom-sheet mode the width is a dimension resource capped at the screen
                // width.
                min = Math.min(window.getContext().getResources().getDimensionPixelSize(R.dimen.sheet_content_max_width), widthPixels);
            } else {
                // Otherwise the width is 360 dp but leaves at least 48 dp in total beside it, e.g.
                // 1080 px at density 3 gives min(1080, 936) = 936 px.
                min = Math.min(dpToPx(360), widthPixels - dpToPx(48));
            }
            window.setLayout(min, -2);
            window.setSoftInputMode(16);
            window.setDimAmount(0.35f);
        }
    }

    /**
     * Returns the button for which, making it on first use and restyling it on every call. Flag
     * bit 4 forces destructive off. When bit 8 is clear the button is text-only, with a
     * transparent background and regular weight.
     */
    public static MaterialButton addButton(final MessageDialog messageDialog, int which, String text, boolean destructive, Function0 onClick, int flags) {
        if ((flags & 4) != 0) {
            destructive = false;
        }
        boolean textOnly = false;
        if ((flags & 8) == 0) {
            textOnly = true;
        }
        Typeface typeface = messageDialog.typeface;
        LinkedHashMap linkedHashMap = messageDialog.buttonCache;
        Integer key = Integer.valueOf(which);
        Object cached = linkedHashMap.get(key);
        if (cached == null) {
            MaterialButton materialButton = new MaterialButton(messageDialog.getContext(), null);
            // which -2 maps to android.R.id.button2, -1 to button1 and any other value to button3.
            materialButton.setId(which != -2 ? which != -1 ? android.R.id.button3 : android.R.id.button1 : android.R.id.button2);
            materialButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, materialButton.getResources().getDimension(R.dimen.text_size_button));
            materialButton.setTypeface(Typeface.create(typeface, 1));
            materialButton.setAllCaps(false);
            materialButton.setInsetTop(0);
            materialButton.setInsetBottom(0);
            materialButton.setMinimumWidth(0);
            materialButton.setMinWidth(0);
            materialButton.setMinimumHeight(messageDialog.dpToPx(48));
            materialButton.setMinHeight(messageDialog.dpToPx(48));
            materialButton.setCornerRadius(messageDialog.dpToPx(24));
            materialButton.setPadding(messageDialog.dpToPx(12), messageDialog.dpToPx(10), messageDialog.dpToPx(12), messageDialog.dpToPx(10));
            materialButton.setElevation(0.0f);
            materialButton.setStateListAnimator(null);
            boolean insertFirst = true;
            // Example: with reverseButtons true, which -1 goes to index 0 and every other button
            // is appended after the existing children.
            if (!(messageDialog.reverseButtons ? which == -1 : which == -2)) {
                insertFirst = false;
            }
            DialogLayout dialogLayout = messageDialog.buttonContainer;
            dialogLayout.addView(materialButton, insertFirst ? 0 : dialogLayout.getChildCount());
            linkedHashMap.put(key, materialButton);
            cached = materialButton;
        }
        MaterialButton button = (MaterialButton) cached;
        button.setText(text);
        button.setTypeface(Typeface.create(typeface, !textOnly ? 1 : 0));
        boolean isPositive = which == -1;
        // Destructive wins the background choice, then positive (which -1), then the default
        // colour. The default text colour is used only when the button is neither positive nor
        // destructive.
        int backgroundColor = ColorResolver.resolve(messageDialog.getContext(), destructive ? R.color.destructive : isPositive ? R.color.accent : R.color.button_neutral);
        int textColor = ColorResolver.resolve(messageDialog.getContext(), !isPositive && !destructive ? R.color.text_primary : R.color.text_on_accent);
        // Each ColorStateList puts one specific state before the empty catch-all, since the first
        // matching entry wins; text-only buttons get 0, transparent, in both background slots.
        button.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{-16842910}, new int[0]}, new int[]{textOnly ? 0 : ColorResolver.resolve(messageDialog.getContext(), R.color.button_neutral), textOnly ? 0 : backgroundColor}));
        button.setTextColor(new ColorStateList(new int[][]{new int[]{-16842910}, new int[0]}, new int[]{ColorResolver.resolve(messageDialog.getContext(), R.color.text_secondary), textColor}));
        // The listener is replaced on every call, so only the latest onClick stays active.
        button.setOnClickListener(new ClickAdapter(0, onClick));
        return button;
    }
}
