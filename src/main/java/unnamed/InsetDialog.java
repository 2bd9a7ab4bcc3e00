/*
 * Dialog builder whose window background is a shaped, filled drawable inset from the window edges,
 * with a touch listener given those same insets. The constructor resolves an optional theme
 * overlay, reads inset sizes and fill color from styled attributes, and prepares the background
 * drawable. create then attaches that drawable to the built dialog's window. The insets and
 * background are computed once per builder and reused by every create call.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

public final class InsetDialog extends DialogBuilder {
   private final Rect insets;
   private final ShapedBackgroundDrawable background;

   public InsetDialog(Context context) {
      // Both the wrapped context and the overlay theme id come from the same theme attribute,
      // where 0 means no overlay.
      super(createThemedContext(context), resolveOverlayTheme(context));
      Context dialogContext = ((DialogParams)this.params).context;
      Resources.Theme theme = dialogContext.getTheme();
      int[] textAppearanceIndices = new int[0];
      ResultUtils.checkThemeCompat(dialogContext, null, 2130903088, 2131820872);
      int[] attrs = com.google.android.material.R.styleable.MaterialAlertDialog;
      ResultUtils.checkStyleCompat(dialogContext, null, attrs, 2130903088, 2131820872, textAppearanceIndices);
      TypedArray array = dialogContext.obtainStyledAttributes(null, attrs, 2130903088, 2131820872);
      // Each edge takes the styled attribute if present, else the matching dimension resource as
      // default.
      int left = array.getDimensionPixelSize(2, dialogContext.getResources().getDimensionPixelSize(2131100522));
      int top = array.getDimensionPixelSize(3, dialogContext.getResources().getDimensionPixelSize(2131100523));
      int right = array.getDimensionPixelSize(1, dialogContext.getResources().getDimensionPixelSize(2131100521));
      int bottom = array.getDimensionPixelSize(0, dialogContext.getResources().getDimensionPixelSize(2131100520));
      array.recycle();
      int layoutDirection = dialogContext.getResources().getConfiguration().getLayoutDirection();
      // Swap the horizontal insets for right-to-left layouts.
      int start = layoutDirection == 1 ? right : left;
      int end = layoutDirection != 1 ? right : left;
      // The Rect keeps start and end in its left and right slots, so create passes the mirrored
      // values to InsetDrawable.
      this.insets = new Rect(start, top, end, bottom);
      int defaultColor = ResultUtils.resolveColor(dialogContext, 2130903353, InsetDialog.class.getCanonicalName());
      TypedArray colorArray = dialogContext.obtainStyledAttributes(null, attrs, 2130903088, 2131820872);
      // The fill color falls back to the color resolved from the theme when the styled attribute
      // is absent.
      int color = colorArray.getColor(4, defaultColor);
      colorArray.recycle();
      ShapedBackgroundDrawable drawable = new ShapedBackgroundDrawable(dialogContext, null, 2130903088, 2131820872);
      drawable.initElevationOverlay(dialogContext);
      drawable.setFillColor(ColorStateList.valueOf(color));
      // The platform dialog corner radius attribute exists only from API 28, so older releases
      // keep the shape the drawable was built with.
      if (Build.VERSION.SDK_INT >= 28) {
         TypedValue cornerValue = new TypedValue();
         theme.resolveAttribute(android.R.attr.dialogCornerRadius, cornerValue, true);
         float radius = cornerValue.getDimension(((DialogParams)this.params).context.getResources().getDisplayMetrics());
         // The radius is applied only when the attribute resolves to a value of the checked type
         // and is non-negative; all four corners then get the same fixed size.
         if (cornerValue.type == 5 && radius >= 0.0F) {
            ShapeModelBuilder builder = drawable.drawableState.shapeModel.toBuilder();
            builder.topLeftCorner = new FixedCornerSize(radius);
            builder.topRightCorner = new FixedCornerSize(radius);
            builder.bottomRightCorner = new FixedCornerSize(radius);
            builder.bottomLeftCorner = new FixedCornerSize(radius);
            drawable.setShapeAppearanceModel(builder.build());
         }
      }

      this.background = drawable;
   }

   private static Context createThemedContext(Context context) {
      TypedValue overlay = AndroidUtils.resolveThemeAttribute(context, 2130903862);
      int overlayTheme;
      if (overlay == null) {
         overlayTheme = 0;
      } else {
         overlayTheme = overlay.data;
      }

      Context wrapped = RenderParamsConverter.wrapContext(context, null, 2130903088, 2131820872, new int[0]);
      // Without an overlay, the wrapped context is returned as is.
      return overlayTheme != 0 ? new ThemedContext(wrapped, overlayTheme) : wrapped;
   }

   private static int resolveOverlayTheme(Context context) {
      TypedValue overlay = AndroidUtils.resolveThemeAttribute(context, 2130903862);
      return overlay == null ? 0 : overlay.data;
   }

   @Override
   public final StyledDialog create() {
      StyledDialog dialog = super.create();
      Window window = dialog.getWindow();
      View decorView = window.getDecorView();
      ShapedBackgroundDrawable drawable = this.background;
      // Copies the decor view's elevation onto the background drawable before it is installed.
      if (drawable != null) {
         drawable.setElevation(decorView.getElevation());
      }

      InsetDrawable insetDrawable = new InsetDrawable(this.background, this.insets.left, this.insets.top, this.insets.right, this.insets.bottom);
      window.setBackgroundDrawable(insetDrawable);
      // The touch listener gets the dialog and the same insets used for the background.
      decorView.setOnTouchListener(new DialogOutsideTouchListener(dialog, this.insets));
      return dialog;
   }

   /**
    * Calls the superclass setter directly with a fixed label resource and no click listener.
    */
   public final void setDefaultPositiveButton() {
      super.setPositiveButton(2131755106, null);
   }

   public final void setDefaultNegativeButton() {
      super.setNegativeButton(2131755107, null);
   }

   /**
    * Writes the text and listener straight into the shared DialogParams instead of going through a
    * resource id.
    */
   public final void setButton(String text, DialogInterface.OnClickListener listener) {
      DialogParams dialogParams = (DialogParams)this.params;
      dialogParams.buttonText = text;
      dialogParams.buttonListener = listener;
   }

   @Override
   public final DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      throw null;
   }

   @Override
   public final DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
      throw null;
   }
}
