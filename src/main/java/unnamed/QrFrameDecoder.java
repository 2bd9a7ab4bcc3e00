/*
 * CameraX analyzer that copies the luminance plane of each YUV_420_888 frame into a packed
 * width×height byte array and decodes it with a ZXing MultiFormatReader set up with
 * ScannerHints.HINTS. On the first successful decode it clears isActive, so later frames are
 * skipped, and passes the decoded text to callback. Frames in another format, failed checks and
 * failed decodes are dropped silently. The finally block resets the reader and closes the frame on
 * every path, which CameraX needs before it delivers another frame.
 */
package unnamed;

import android.graphics.ImageFormat;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.jvm.functions.Function1;

public final class QrFrameDecoder implements ImageAnalysis.Analyzer {
    /**
     * Volatile so a write from another thread is seen by the next analyze call.
     */
    public volatile boolean isActive;
    public final Function1<String, ?> callback;
    public final MultiFormatReader reader;

    public QrFrameDecoder(Function1<String, ?> callback) {
        this.callback = callback;
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(ScannerHints.HINTS);
        this.reader = reader;
        this.isActive = true;
    }

    @Override
    public final void analyze(ImageProxy imageResolution) {
        String text;
        try {
            if (isActive && imageResolution.getFormat() == ImageFormat.YUV_420_888) {
                int w = imageResolution.getWidth();
                int h = imageResolution.getHeight();
                ImageProxy.PlaneProxy yPlane = imageResolution.getPlanes()[0];
                // Duplicate shares the bytes but has its own position, so repositioning below
                // leaves the plane's buffer untouched.
                ByteBuffer byteBuffer = yPlane.getBuffer().duplicate();
                int p = byteBuffer.position();
                int r = yPlane.getRowStride();
                int u = yPlane.getPixelStride();
                byte[] d;
                if (w <= 0 || h <= 0 || u <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Offset of the last pixel of the last row. Example: w=640, h=480, r=640, u=1, p=0
                // gives 479×640+639 = 307199, which must be below the limit. Long arithmetic keeps
                // large strides from overflowing.
                long rowSpan = (h - 1L) * r + p + (w - 1L) * u;
                // Each row must hold w pixels at pixel stride u, so r must be at least u×(w−1)+1.
                if (((long) r) < ((long) u) * (((long) w) - 1) + 1L || rowSpan >= (long) byteBuffer.limit()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                // multiplyExact throws on overflow; the catch below then drops the frame.
                d = new byte[Math.multiplyExact(w, h)];
                for (int row = 0; row < h; ++row) {
                    int rowStart = row * r + p;
                    // Contiguous pixels are bulk-copied per row; strided pixels are read one by
                    // one with absolute gets.
                    if (u == 1) {
                        ((Buffer) byteBuffer).position(rowStart);
                        byteBuffer.get(d, row * w, w);
                    } else {
                        for (int col = 0; col < w; ++col) {
                            d[row * w + col] = byteBuffer.get(rowStart + u * col);
                        }
                    }
                }
                BinaryBitmap binarizedBitmap =
                        new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(d, w, h, 0, 0, w, h, false)));
                Result result = this.reader.decodeWithState(binarizedBitmap);
                text = result.getText();
            }
            else {
                return;
            }
        } catch (Exception ignored) {
            return;
        } finally {
            this.reader.reset();
            imageResolution.close();
        }

        // Reached only after a successful decode.
        this.isActive = false;
        callback.invoke(text);
    }
}
