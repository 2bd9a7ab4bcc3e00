/*
 * Wraps a media Image as a FrameProxy. Planes are wrapped once in the constructor and the frame
 * info is fixed at that time, while width, height and format are read from the image on every
 * call. Closing the proxy closes the underlying image.
 */
package unnamed;

import android.graphics.Matrix;
import android.media.Image;

public final class ImageProxyWrapper implements FrameProxy {
    public final Image image;
    public final ViewerAdapter[] imagePlanes;
    public final ImageInfoData imageInfo;

    public ImageProxyWrapper(Image image) {
        this.image = image;
        Image.Plane[] planes = image.getPlanes();
        // If getPlanes returns null, an empty array is used instead, so getPlanes on the proxy
        // never returns null.
        if (planes != null) {
            this.imagePlanes = new ViewerAdapter[planes.length];
            for (int i = 0; i < planes.length; i++) {
                this.imagePlanes[i] = new ViewerAdapter(planes[i], 2);
            }
        } else {
            this.imagePlanes = new ViewerAdapter[0];
        }
        // The frame info is built once from the image timestamp, with an identity Matrix and zeros
        // for its int fields.
        this.imageInfo = new ImageInfoData(SystemTimeSource.DEFAULT, image.getTimestamp(), 0, new Matrix(), 0);
    }

    @Override
    public void close() {
        this.image.close();
    }

    @Override
    public FrameInfo getImageInfo() {
        return this.imageInfo;
    }

    @Override
    public int getHeight() {
        return this.image.getHeight();
    }

    @Override
    public int getWidth() {
        return this.image.getWidth();
    }

    @Override
    public ImagePlane[] getPlanes() {
        return this.imagePlanes;
    }

    @Override
    public int getFormat() {
        return this.image.getFormat();
    }
}
