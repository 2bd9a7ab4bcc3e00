/*
 * Thin static wrappers over the platform android.graphics.pdf component and rendering APIs. Each
 * forwards its argument to a single constructor or setter.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.pdf.RenderParams;
import android.graphics.pdf.component.HighlightAnnotation;
import android.graphics.pdf.component.PdfPageImageObject;
import android.graphics.pdf.component.PdfPagePathObject;

import java.util.List;

public abstract class PdfObjects {

   public static HighlightAnnotation createHighlightAnnotation(List rects) {
       return new HighlightAnnotation(rects);
   }

   public static PdfPagePathObject createPathObject(Path path) {
       return new PdfPagePathObject(path);
   }

    public static PdfPageImageObject createImageObject(Bitmap bitmap) {
        return new PdfPageImageObject(bitmap);
    }

   // Intentionally empty.
   public static void noOp() {
   }

   /**
    * Mutates the caller's builder in place, passing the mode through unchanged.
    */
   public static void setFormContentMode(RenderParams.Builder builder, int mode) {
       builder.setRenderFormContentMode(mode);
   }

   public static void resetRenderMode(PdfPagePathObject pathObject) {
       // Sets the render mode of the given path object back to 0.
       pathObject.setRenderMode(0);
   }

   // Intentionally empty.
   public static void doNothing() {
   }
}
