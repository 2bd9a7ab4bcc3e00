/*
 * Builds a dialog body in code on top of a MessageDialog: a title, an empty vertical content area
 * and a status row with a spinner. It also adds two dialog buttons. radioButtons and imageButtons
 * are what setBusy toggles along with the retry button and spinner. Both start empty here.
 */
package unnamed;
import kotlin.Pair;

import ai.brironex.MainActivity;
import ai.brironex.R;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SetupPanel {
    public final MainActivity activity;
    public final Function1<String, Unit> firstToggle;
    public final Function1<String, Unit> secondToggle;
    public final MessageDialog buttonFactory;
    public final TextView titleView;
    public final LinearLayout contentLayout;
    public final TextView statusView;
    public final MaterialButton retryButton;
    public final ProgressBar progressBar;
    public final LinkedHashMap<String, RadioButton> radioButtons;
    public final LinkedHashMap<String, ViewGroup> labelMap;
    public final LinkedHashMap<String, ImageButton> imageButtons;
    public String currentKey;
    public Pair<?, ?> pendingSelection;

    public SetupPanel(final MainActivity activity, Function0<Unit> selectionCallback, Function1<String, Unit> firstToggle, Function1<String, Unit> secondToggle) {
        super();
        this.activity = activity;
        this.firstToggle = firstToggle;
        this.secondToggle = secondToggle;
        this.buttonFactory = new MessageDialog(activity, 14);
        int titleColor = ColorResolver.getColor(activity, R.color.text_secondary);
        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_message));
        title.setTextColor(titleColor);
        title.setIncludeFontPadding(false);
        title.setLineSpacing((float)this.dpToPx(2), 1.0F);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the width and wraps its
        // text height.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.bottomMargin = this.dpToPx(12);
        title.setLayoutParams(titleParams);
        this.titleView = title;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        this.contentLayout = content;
        int statusColor = ColorResolver.getColor(activity, R.color.text_secondary);
        TextView status = new TextView(activity);
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_body));
        status.setTextColor(statusColor);
        status.setIncludeFontPadding(false);
        status.setMinHeight(this.dpToPx(24));
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.topMargin = this.dpToPx(12);
        status.setLayoutParams(statusParams);
        // Polite live region, so accessibility services announce status text changes without
        // interrupting.
        status.setAccessibilityLiveRegion(1);
        this.statusView = status;
        String negativeLabel = activity.getString(R.string.devices_refresh);
        // Created with -2 and wired to selectionCallback; kept as a field so setBusy can disable
        // it.
        this.retryButton = MessageDialog.addButton(this.buttonFactory, -2, negativeLabel, false, selectionCallback, 12);
        ProgressBar progress = new ProgressBar(activity);
        // INVISIBLE rather than GONE keeps the spinner's space, so the status row does not shift
        // when it appears.
        progress.setVisibility(4);
        progress.setIndeterminateTintList(ColorStateList.valueOf(ColorResolver.getColor(activity, R.color.accent)));
        // Value 2 excludes the spinner from accessibility.
        progress.setImportantForAccessibility(2);
        ViewGroup.MarginLayoutParams progressParams = new LinearLayout.LayoutParams(this.dpToPx(20), this.dpToPx(20));
        progressParams.setMarginStart(this.dpToPx(4));
        progress.setLayoutParams(progressParams);
        this.progressBar = progress;
        this.radioButtons = new LinkedHashMap();
        this.labelMap = new LinkedHashMap();
        this.imageButtons = new LinkedHashMap();
        this.currentKey = "";
        ViewGroup container = this.buttonFactory.contentLayout;
        container.addView(this.titleView);
        container.addView(this.contentLayout);
        LinearLayout statusRow = new LinearLayout(activity);
        statusRow.setGravity(16);
        // Zero width with weight 1 gives the status text all space beside the 20dp spinner;
        // gravity 16 centres both vertically.
        statusRow.addView(this.statusView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        statusRow.addView(this.progressBar);
        container.addView(statusRow);
        String positiveLabel = activity.getString(R.string.button_close);
        // The -1 button closes the panel; it is not stored, so setBusy never disables it.
        MessageDialog.addButton(this.buttonFactory, -1, positiveLabel, false, () -> {
            this.buttonFactory.dismiss();
            return Unit.INSTANCE;
        }, 12);
    }

    public final int dpToPx(int dp) {
        // Multiplies by display density and truncates toward zero: 12dp at density 2.75 is 33px,
        // and 2dp at 2.625 is 5px.
        return (int)((float)dp * this.activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Disables the retry button and every radio and image button while busy and shows the spinner;
     * false reverses all of it.
     */
    public final void setBusy(boolean busy) {
        this.retryButton.setEnabled(!busy);
        int visibility;
        if (busy) {
            visibility = 0;
        } else {
            visibility = 4;
        }

        this.progressBar.setVisibility(visibility);

        for (RadioButton button : this.radioButtons.values()) {
            button.setEnabled(!busy);
        }

        for (ImageButton button : this.imageButtons.values()) {
            button.setEnabled(!busy);
        }

    }
}
