/*
 * Abstract pairing of a Drawable with a CropContext, both supplied by subclasses.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class DrawableProvider {
   public abstract Drawable getDrawable();

   public abstract CropContext getDrawableSpec();
}
