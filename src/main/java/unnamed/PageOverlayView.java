/*
 * Builds a full-screen overlay on an activity. A vertical container holds a top bar (close button,
 * single-line title showing the URL, action button) above a WebView that fills the remaining
 * height, with a progress spinner centred over everything. All sizes are written in dp and
 * converted through dp(). Clicks go through adapter objects that capture this view and the
 * supplied callbacks. The static forbiddenResponse returns an empty 403 reply, and showToast shows
 * a warning for 2500 ms unless the overlay is closing.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

public final class PageOverlayView extends FrameLayout {

  /**
   * Matches paths such as assets/app.js: the literal assets/ followed by one or more word
   * characters, dots or hyphens.
   */
  public static final Regex ASSET_PATTERN = new Regex("assets/[\\w.-]+");

  public final Activity activity;
  public final Function0 callback;
  public final Function0 dataSource;
  public final MaterialLocation theme;
  public final ProgressBar progressBar;
  public final WebView webView;

  public int loadProgress;
  public boolean isClosing;
  public boolean isLoaded;

  public PageOverlayView(
      Activity activity,
      String url,
      Function0 callback,
      Function0 onShareClicked,
      Function0 onPrimaryAction,
      Function0 onDestroyed,
      MaterialLocation theme) {
    super(activity);
    this.activity = activity;
    this.callback = callback;
    this.dataSource = onShareClicked;
    this.theme = theme;

    webView = new WebView(ObjectUtils.webViewContext(getContext()));
    progressBar = new ProgressBar(getContext());

    setBackgroundColor(Color.rgb(248, 250, 250));

    LinearLayout inAppContainer = new LinearLayout(getContext());
    inAppContainer.setOrientation(LinearLayout.VERTICAL);

    LinearLayout topBar = new LinearLayout(getContext());
    topBar.setGravity(Gravity.CENTER_VERTICAL);

    ImageButton closeButton = createIconButton(ai.brironex.R.drawable.ic_close_page, ai.brironex.R.string.close, view -> {
      callback.invoke();
      return Unit.INSTANCE;
    });
    topBar.addView(closeButton, new LinearLayout.LayoutParams(dp(52), dp(52)));

    TextView titleView = new TextView(getContext());
    titleView.setText(url);
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getResources().getDimension(ai.brironex.R.dimen.text_size_message));
    titleView.setTextColor(ColorResolver.getColor(titleView.getContext(), ai.brironex.R.color.text_primary));
    titleView.setMaxLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    // Width 0 with weight 1 gives the title whatever space the two 52 dp buttons leave, and middle
    // ellipsizing keeps both ends of a long URL visible.
    topBar.addView(titleView, new LinearLayout.LayoutParams(0, dp(52), 1f));

    // This handler captures the view together with onDestroyed and onPrimaryAction.
    ImageButton actionButton = createIconButton(ai.brironex.R.drawable.ic_page_action, ai.brironex.R.string.page_more_actions, anchorView -> {
      // The menu always has exactly two entries, download and share, each built from
      // an id string, an icon resource number and a localized label read from the
      // overlay's context.
      Context context = getContext();
      List<PopMenuItem> menuItems = java.util.Arrays.asList(
          new PopMenuItem("download", ai.brironex.R.drawable.ic_action_save, context.getString(ai.brironex.R.string.save_to_phone), null),
          new PopMenuItem("share", ai.brironex.R.drawable.ic_action_share, context.getString(ai.brironex.R.string.share_file), null));
      CoroutineLauncher.INSTANCE.showPopupMenu(context, (View) anchorView, menuItems, item -> {
        // Only the ids download and share trigger an action; any other menu item is
        // ignored.
        if ("download".equals(item.id)) {
          onDestroyed.invoke();
        } else if ("share".equals(item.id)) {
          onPrimaryAction.invoke();
        }
        return Unit.INSTANCE;
      });
      return Unit.INSTANCE;
    });
    topBar.addView(actionButton, new LinearLayout.LayoutParams(dp(52), dp(52)));

    inAppContainer.addView(
        topBar,
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dp(52)));

    // Height 0 with weight 1 gives the WebView all the vertical space below the 52 dp bar.
    inAppContainer.addView(
        webView,
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

    addView(
        inAppContainer,
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // The spinner is added last, so it is drawn over the content, centred at 32 dp square.
    addView(
        progressBar,
        new FrameLayout.LayoutParams(
            dp(32), dp(32), Gravity.CENTER));

  }

  public final int dp(int value) {
      // Scales by display density and rounds, e.g. 52 at density 2.75 gives 143 px.
      return MathUtils2.roundToInt(value * getResources().getDisplayMetrics().density);
  }

  public final ImageButton createIconButton(int icon, int descriptionResId, Function1 onClick) {
    ImageButton button = new ImageButton(getContext());
    button.setImageResource(icon);
    button.setContentDescription(button.getContext().getString(descriptionResId));
    button.setBackgroundColor(Color.TRANSPARENT);
    button.setOnClickListener(onClick::invoke);
    return button;
  }

  // Empty 403 response used to block a web request.
  public static final WebResourceResponse forbiddenResponse(PageOverlayView pageOverlayView) {
      byte[] bytes = new byte[0];
      ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
      // The empty stream together with the full-status constructor makes the WebView see a 403
      // with no body.
      return new WebResourceResponse("text/plain", "UTF-8", 403, "Forbidden", Collections.emptyMap(), inputStream);
  }

    public final void showToast() {
    // Once the overlay is closing, no warning is shown.
    if (isClosing) return;
    ToastUtils toasts = ToastUtils.INSTANCE;
    toasts.showWarningToastFor(activity, activity.getString(ai.brironex.R.string.page_not_found), 2500L);
  }
}
