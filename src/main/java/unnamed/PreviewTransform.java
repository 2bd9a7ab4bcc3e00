/*
 * Computes the matrices that place a surface's crop rectangle inside a view. The crop is rotated
 * by sensorOrientation, then either fitted into the view or made to cover it according to
 * cropMode. It is reflected for right-to-left layouts and optionally flipped. Callers set the
 * public fields first, and isSurfaceReady gates every computation. createTransform is the core:
 * getPreviewBounds and computeInverseTransform both build on it.
 */
package unnamed;
import androidx.camera.core.impl.utils.TransformUtils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public final class PreviewTransform {
   public Size surfaceSize;
   public int sensorOrientation;
   public Matrix sensorMatrix;
   public Rect cropRect;
   public CropScale cropMode;
   public boolean mirrored;
   public int lensFacing;
   public boolean hasValidSource;

   /**
    * Concatenates sensorMatrix with createTransform and inverts the result, so view points map
    * back through both. It then post-scales x by 1/viewRect width and y by 1/viewRect height; for
    * a 1080-wide viewRect, x 540 becomes 0.5, and returns it. Returns null when the surface is
    * not ready.
    */
   public final Matrix computeInverseTransform(Size viewSize, int layoutDirection, Rect viewRect) {
      if (this.isSurfaceReady()) {
         Matrix inverse = new Matrix();
         Matrix transform = null;
         if (this.isSurfaceReady()) {
            transform = new Matrix(this.sensorMatrix);
            transform.postConcat(this.createTransform(viewSize, layoutDirection));
         }

         transform.invert(inverse);
         Matrix normalize = new Matrix();
         RectF viewBounds = new RectF(0.0F, 0.0F, (float)viewRect.width(), (float)viewRect.height());
         normalize.setRectToRect(viewBounds, new RectF(0.0F, 0.0F, 1.0F, 1.0F), Matrix.ScaleToFit.FILL);
         inverse.postConcat(normalize);
         return inverse;
      }
      return null;
   }

   /**
    * Crop size after rotation: at 90 or 270 degrees the sides swap, so a 640x480 crop gives
    * 480x640.
    */
   public final Size getRotatedCropSize() {
      Size size;
      if (TransformUtils.is90or270(this.sensorOrientation)) {
         size = new Size(this.cropRect.height(), this.cropRect.width());
      } else {
         size = new Size(this.cropRect.width(), this.cropRect.height());
      }

      return size;
   }

   public final Matrix createTransform(Size viewSize, int layoutDirection) {
      InsetsControllerCompat.checkState((Object)null, this.isSurfaceReady());
      RectF targetRect;
      // When the rotated crop already has the view's aspect ratio, the target is the whole view
      // and cropMode is ignored.
      if (MatrixUtils.isAspectRatioMatching(viewSize, true, this.getRotatedCropSize())) {
         targetRect = new RectF(0.0F, 0.0F, (float)viewSize.getWidth(), (float)viewSize.getHeight());
      } else {
         RectF viewBounds = new RectF(0.0F, 0.0F, (float)viewSize.getWidth(), (float)viewSize.getHeight());
         Size cropSize = this.getRotatedCropSize();
         targetRect = new RectF(0.0F, 0.0F, (float)cropSize.getWidth(), (float)cropSize.getHeight());
         Matrix scaleMatrix = new Matrix();
         CropScale mode = this.cropMode;
         Matrix.ScaleToFit fit;
         // Ordinals 0-2 and 3-5 give the same three alignments; whether the crop fits inside or
         // covers the view is decided separately below.
         switch(mode.ordinal()) {
         case 0:
            fit = Matrix.ScaleToFit.START;
            break;
         case 1:
            fit = Matrix.ScaleToFit.CENTER;
            break;
         case 2:
            fit = Matrix.ScaleToFit.END;
            break;
         case 3:
            fit = Matrix.ScaleToFit.START;
            break;
         case 4:
            fit = Matrix.ScaleToFit.CENTER;
            break;
         case 5:
            fit = Matrix.ScaleToFit.END;
            break;
         default:
            QrCodeHelper.logError("PreviewTransform", "Unexpected crop rect: " + mode);
            fit = Matrix.ScaleToFit.FILL;
         }

         boolean isFitMode;
         if (mode != CropScale.FIT_CENTER && mode != CropScale.FIT_START && mode != CropScale.FIT_END) {
            isFitMode = false;
         } else {
            isFitMode = true;
         }

         // Fit modes scale the crop into the view so all of it stays visible. Fill modes map the
         // view into the crop and invert that. For a 1000x500 view and a 400x400 crop centred, the
         // view maps at scale 0.4. The inverse then scales the crop by 2.5 to 1000x1000, spanning
         // y from -250 to 750.
         if (isFitMode) {
            scaleMatrix.setRectToRect(targetRect, viewBounds, fit);
         } else {
            scaleMatrix.setRectToRect(viewBounds, targetRect, fit);
            scaleMatrix.invert(scaleMatrix);
         }

         scaleMatrix.mapRect(targetRect);
         if (layoutDirection == 1) {
            // Mirror the target horizontally across the view for right-to-left layouts.
            float halfWidth = viewSize.getWidth() / 2.0F;
            // With this reflection, a START-aligned target at x 0..500 in a 1000-wide view becomes
            // 500..1000.
            float width = halfWidth + halfWidth;
            targetRect = new RectF(width - targetRect.right, targetRect.top, width - targetRect.left, targetRect.bottom);
         }
      }

      Matrix matrix = TransformUtils.getRectToRect(new RectF(this.cropRect), targetRect, this.sensorOrientation, false);
      // Flips about the crop centre before the rotation. At 90 or 270 degrees the crop's axes are
      // swapped relative to the view, so y is negated instead of x.
      if (this.hasValidSource && this.mirrored) {
         boolean rotated = TransformUtils.is90or270(this.sensorOrientation);
         if (rotated) {
            matrix.preScale(1.0F, -1.0F, (float)this.cropRect.centerX(), (float)this.cropRect.centerY());
            return matrix;
         }

         matrix.preScale(-1.0F, 1.0F, (float)this.cropRect.centerX(), (float)this.cropRect.centerY());
      }

      return matrix;
   }

   public final Matrix getSensorRotationMatrix() {
      InsetsControllerCompat.checkState((Object)null, this.isSurfaceReady());
      RectF surfaceRect = new RectF(0.0F, 0.0F, (float)this.surfaceSize.getWidth(), (float)this.surfaceSize.getHeight());
      int rotation;
      if (!this.mirrored) {
         rotation = this.sensorOrientation;
      } else {
         // When mirrored, the rotation is the negated degrees that surfaceRotationToDegrees
         // derives from lensFacing, not sensorOrientation.
         rotation = -ActiveChecks.surfaceRotationToDegrees(this.lensFacing);
      }
      return TransformUtils.getRectToRect(surfaceRect, surfaceRect, rotation, false);
   }

   public final RectF getPreviewBounds(Size viewSize, int layoutDirection) {
      InsetsControllerCompat.checkState((Object)null, this.isSurfaceReady());
      Matrix transform = this.createTransform(viewSize, layoutDirection);
      RectF bounds = new RectF(0.0F, 0.0F, (float)this.surfaceSize.getWidth(), (float)this.surfaceSize.getHeight());
      transform.mapRect(bounds);
      return bounds;
   }

   public final boolean isSurfaceReady() {
      boolean rotationValid;
      if (this.mirrored && this.lensFacing == -1) {
         rotationValid = false;
      } else {
         rotationValid = true;
      }

      // Ready only when cropRect and surfaceSize are set, and unless mirrored is combined with
      // lensFacing -1.
      return this.cropRect != null && this.surfaceSize != null && rotationValid;
   }

   public PreviewTransform() {
   }
}
