/*
 * Builds a sheet dialog whose content sits in a white, rounded, clipped container, which is
 * wrapped by a frame with side and bottom padding. The constructor registers an insets listener on
 * the padded frame and a layout-change listener on the parent of the view with id R.id.design_bottom_sheet.
 * adjustHeight turns the current insets into the frame's bottom padding and a height cap for the
 * single child of the content container. setContentSheetView records the requested height, and
 * applyInsets reruns adjustHeight from the frame's root insets.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.R;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class ContainerSheetDialog extends Host {
   public final int bottomPadding;
   public final FrameLayout contentContainer;
   public final FrameLayout paddedContainer;
   public final View anchorView;
   /**
    * Height last asked for by setContentSheetView. It starts as -2 (wrap content) and is what
    * adjustHeight clamps; the clamped result is never stored back here.
    */
   public int requestedHeight;

   public final void setContentSheetView(int height, View view) {
      requestedHeight = height;
      contentContainer.removeAllViews();
      contentContainer.addView(view, -1, height);
      applyInsets(this);
   }

   /**
    * Null insets, or a missing entry for either key, count as zero, so the padding falls back to
    * bottomPadding alone.
    */
   public final void adjustHeight(WindowInsetsCompat insets) {
      ViewParent parent = anchorView.getParent();
      View contentView = (View)parent;
      int systemTop = 0;
      int insetBottom = 0;
      if (insets != null) {
         Insets bottomInsets = insets.getInsets(130);
         if (bottomInsets != null) {
            insetBottom = bottomInsets.bottom;
         }
      }

      int bottom = bottomPadding + insetBottom;
      // Padding is reset only when it differs, so repeated inset or layout callbacks do not
      // trigger a needless relayout.
      if (paddedContainer.getPaddingBottom() != bottom) {
         paddedContainer.setPadding(
                 paddedContainer.getPaddingLeft(),
                 paddedContainer.getPaddingTop(),
                 paddedContainer.getPaddingRight(),
                 bottom
         );
      }

      View child = contentContainer.getChildAt(0);
      if (child != null) {
         if (insets != null) {
            Insets systemInsets = insets.getInsets(7);
            if (systemInsets != null) {
               systemTop = systemInsets.top;
            }
         }

         // Limit a positive requested height to the space left inside the parent
         int maxHeight = Math.max(contentView.getHeight() - systemTop - bottom, 1);
         // Non-positive requests such as -2 pass through untouched, as does any request while the
         // parent is not yet measured. For example, a parent of 2000px with top inset 100 and
         // bottom 60 gives a cap of 1840, so a request of 2500 becomes 1840 and 1200 stays 1200.
         int targetHeight = requestedHeight <= 0 || contentView.getHeight() <= 0 ? requestedHeight : Math.min(requestedHeight, maxHeight);
         if (child.getLayoutParams().height != targetHeight) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            lp.height = targetHeight;
            child.setLayoutParams(lp);
         }
      }
   }

   public static void applyInsets(ContainerSheetDialog dialog) {
      FrameLayout dialogView = dialog.paddedContainer;
      WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(dialogView);
      dialog.adjustHeight(insets);
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      ViewCompat.requestApplyInsets(paddedContainer);
   }

   /**
    * Rounds dp times screen density; at density 2.75, 8dp becomes 22px.
    */
   public final int dpToPx(int dp) {
      return MathUtils2.roundToInt((float)dp * getContext().getResources().getDisplayMetrics().density);
   }

   public ContainerSheetDialog(MainActivity activity) {
      super(activity, R.style.ContainerSheetTheme);

      int horizontalPadding = activity.getResources().getDimensionPixelSize(R.dimen.sheet_horizontal_padding);
      bottomPadding = dpToPx(8);

      FrameLayout container = new FrameLayout(getContext());
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setColor(-1);
      gradientDrawable.setCornerRadius(dpToPx(20));
      container.setBackground(gradientDrawable);
      container.setClipToOutline(true);
      contentContainer = container;
      FrameLayout framelayout = new FrameLayout(this.getContext());
      framelayout.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
      framelayout.addView(this.contentContainer, -1, -2);
      paddedContainer = framelayout;
      requestedHeight = -2;
      setContentView(framelayout, new FrameLayout.LayoutParams(-1, -2));
      // The sheet's maximum width is the content width dimension plus both side paddings, so the
      // full content width stays inside the padding.
      getBehavior().setMaxWidth(horizontalPadding * 2 + activity.getResources().getDimensionPixelSize(R.dimen.sheet_content_max_width));
      getBehavior().setSkipCollapsed(true);

      // A missing anchor view stops construction here, before either listener is registered on its
      // parent.
      View view = findViewById(R.id.design_bottom_sheet);
      if (view == null) {
         Logger4.INSTANCE.fail("Required value was null.");
         throw null;
      }
      anchorView = view;

      // The sheet sizes itself from the full insets, which are passed on unchanged.
      ViewCompat.setOnApplyWindowInsetsListener(paddedContainer, (v, insets) -> {
         adjustHeight(insets);
         return insets;
      });
      ViewParent anchorParent = anchorView.getParent();

      ((View)anchorParent).addOnLayoutChangeListener(new ViewLayoutListener(this, 3));
   }
}
