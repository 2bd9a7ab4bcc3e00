package unnamed

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bounds on account and platform fields, failed results, and reading a binding QR code from a picture. */
@RunWith(RobolectricTestRunner::class)
class FieldRulesTest {
    @Test
    fun accountAndPlatformFieldsKeepTheirBounds() {
        val json = JSONObject("""{"node_id":"relay-01","subject_id":"","session_id":"  ","long":"${"x".repeat(37)}","revision":7}""")
        assertEquals("relay-01", ObjectUtils.requireString(json, "node_id", 32))
        assertThrows(IllegalArgumentException::class.java) { ObjectUtils.requireString(json, "node_id", 7) }
        assertThrows(IllegalArgumentException::class.java) { ObjectUtils.requireString(json, "subject_id", 36) }
        assertThrows(IllegalArgumentException::class.java) { ObjectUtils.requireObject("relay", json) }
        assertNull(ObjectUtils.emptyToNull(ObjectUtils.optBoundedString(json, "subject_id", 36)))
        assertThrows(IllegalArgumentException::class.java) { ObjectUtils.optBoundedString(json, "long", 36) }
        assertNull(ObjectUtils.optString(json, "long", 36))
        assertNull(ObjectUtils.sanitize(ObjectUtils.optString(json, "session_id", 36)))
        assertEquals(listOf(7L, 65536L), listOf(ObjectUtils.readLong(json, "revision", 4294967295L), ObjectUtils.readLong(json, "bytes", 65536L)))
    }

    @Test
    fun aFailedResultIsSeenWhetherKotlinOrTheAppMadeIt() {
        val error = IllegalStateException("Cannot open destination")
        for (failed in listOf(ResultUtils.failure(error), ResultFailure(error))) {
            assertSame(error, ResultUtils.exceptionOrNull(failed))
            assertSame(error, assertThrows(IllegalStateException::class.java) { ResultChecks.throwOnFailure(failed) })
        }
        assertNull(ResultUtils.exceptionOrNull("decoded text"))
        ResultUtils.throwOnFailure("decoded text")
    }

    @Test
    fun aQrCodeIsReadFromAPicture() {
        val matrix = QRCodeWriter().encode("brironex://app/bind?code=42", BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) -0x1000000 else -1)
        assertEquals("brironex://app/bind?code=42", ResultUtils.decodeQrCode(bitmap))
    }
}
