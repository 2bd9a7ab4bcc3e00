/*
 * Wraps an image frame and overrides its reported width, height and resolution info, while other
 * calls go to the wrapped image.
 */
package unnamed;

import android.util.Size;

public final class ImageResolution extends ForwardingImage {
  public final int width;
  public final int height;
  public final FrameInfo resolution;
  public final Object lock = new Object();

  public ImageResolution(ImageFrame image, Size resolution, FrameInfo resolutionInfo) {
    super(image);

    // Without an explicit Size, the delegate's dimensions are read once here and then kept fixed.
    if (resolution == null) {
      width = delegate.getWidth();
      height = delegate.getHeight();
    } else {
      width = resolution.getWidth();
      height = resolution.getHeight();
    }

    this.resolution = resolutionInfo;
  }

  @Override
  public final FrameInfo getResolutionInfo() {
    return this.resolution;
  }

  @Override
  public final int getHeight() {
    return height;
  }

  @Override
  public final int getWidth() {
    return width;
  }
}
