package unnamed

import android.graphics.ImageFormat
import android.graphics.Rect
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The camera analyzer's reading of the luma plane of YUV frames. */
class QrFrameDecoderTest {
    private var closed = 0

    /** A YUV frame whose luma plane shows text as a QR code, rows padded to rowStride. */
    private fun frame(text: String, rowStride: Int, pixelStride: Int, size: Int = 240): ImageProxy {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val luma = ByteArray(rowStride * size)
        for (y in 0 until size) for (x in 0 until size) {
            if (x * pixelStride < rowStride) luma[y * rowStride + x * pixelStride] = if (matrix[x, y]) 0 else -1
        }
        val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = pixelStride
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luma)
        }
        return object : ImageProxy {
            override fun close() { closed++ }
            override fun getCropRect() = Rect(0, 0, size, size)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = size
            override fun getWidth() = size
            override fun getPlanes() = arrayOf(plane)
            override fun getImageInfo() = throw UnsupportedOperationException()
            override fun getImage() = null
        }
    }

    @Test
    fun aFrameWithACodeIsReadOnceAndEveryFrameIsClosed() {
        val read = mutableListOf<String>()
        val analyzer = QrFrameDecoder { text: String -> read.add(text) }
        // A row stride shorter than a row of pixels is refused without a read.
        analyzer.analyze(frame("too narrow", rowStride = 200, pixelStride = 1))
        assertTrue(read.isEmpty())
        // Padded rows with interleaved chroma (pixel stride 2) are read pixel by pixel.
        analyzer.analyze(frame("first", rowStride = 496, pixelStride = 2))
        assertEquals(listOf("first"), read)
        assertFalse(analyzer.isActive)
        // After a read the analyzer drops frames until scanning is turned back on.
        analyzer.analyze(frame("second", rowStride = 256, pixelStride = 1))
        assertEquals(listOf("first"), read)
        analyzer.isActive = true
        analyzer.analyze(frame("second", rowStride = 256, pixelStride = 1))
        assertEquals(listOf("first", "second"), read)
        assertEquals(4, closed)
    }
}
