/*
 * Renders a recorded Picture into a newly created Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Picture;

public abstract class PictureUtils {

   public static Bitmap toBitmap(Picture pic) {
       return Bitmap.createBitmap(pic);
   }
}
