/*
 * Parses vision model replies into checked values and builds the image part of a request. Each
 * parser relies on parseJsonObject, which trims the reply, narrows it with PATTERN and accepts
 * only text that is exactly one JSON object. Every shape or consistency problem surfaces as
 * InvalidReplyException. parseJsonObject throws it unchecked, so parseChoiceIndex can raise it
 * without declaring it.
 */
package unnamed;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class VisionReplyParser {
    public static final VisionReplyParser INSTANCE = new VisionReplyParser();
    public static final Pattern2 PATTERN = new Pattern2(ArraysKt.toSet(new PatternOption[]{PatternOption.DOT_MATCHES_ALL, PatternOption.IGNORE_CASE}));

    /**
     * Produces an object with type "image", the encoded bytes under "data" and a fixed
     * "image/jpeg" mimeType, whatever the bytes actually hold.
     */
    public static JSONObject buildImagePayload(byte[] bytes) throws JSONException {
        JSONObject put = FormatHelper.jsonObjectOf("type", "image");
        ByteData byteData = ByteData.DEFAULT;
        return put.put("data", DataEncoder.encode(ContentHelper.wrapBytes(bytes).instance, DataEncoder.INSTANCE)).put("mimeType", "image/jpeg");
    }

    /**
     * Requires boolean cut, blocked and readable plus a non-blank evidence string. The result is
     * true only when the image is not cut, not blocked and readable, and choice must then be "OK",
     * otherwise "ORIGINAL". Example: cut=false, blocked=true gives false, so a choice of "OK" is
     * rejected as inconsistent.
     */
    public static boolean parseCorrectedAssessment(String text) throws InvalidReplyException {
        JSONObject parseJsonObject = parseJsonObject(text);
        Object opt = parseJsonObject.opt("cut");
        Object opt2 = parseJsonObject.opt("blocked");
        Object opt3 = parseJsonObject.opt("readable");
        Object opt4 = parseJsonObject.opt("evidence");
        if (!(opt instanceof Boolean) || !(opt2 instanceof Boolean) || !(opt3 instanceof Boolean) || !(opt4 instanceof String) || StringUtils2.isBlank((CharSequence) opt4)) {
            throw new InvalidReplyException("The corrected image assessment is incomplete.");
        }
        boolean z = (((Boolean) opt).booleanValue() || ((Boolean) opt2).booleanValue() || !((Boolean) opt3).booleanValue()) ? false : true;
        if (!Intrinsics.areEqual(parseJsonObject.opt("choice"), z ? "OK" : "ORIGINAL")) {
            throw new InvalidReplyException("The corrected image assessment is inconsistent.");
        }
        return z;
    }

    /**
     * Maps a 1-based choice to a 0-based index, or null. "OK" counts as 1, other strings are
     * trimmed and parsed in base 10, and numbers must be whole. Example with totalImages 3: "OK"
     * gives 0, "2" gives 1, 3 gives 2, and 0 or 4 give null.
     */
    public static Integer parseChoiceIndex(int totalImages, String text) {
        Integer num;
        Object opt = parseJsonObject(text).opt("choice");
        if (opt instanceof String) {
            if (Intrinsics.areEqual(StringUtils2.trim((String) opt).toString(), "OK")) {
                num = 1;
            } else {
                String obj = StringUtils2.trim((String) opt).toString();
                num = NumberParsingKt.toIntOrNull(10, obj);
            }
        } else if (opt instanceof Number) {
            Number number = (Number) opt;
            int intValue = number.intValue();
            num = intValue;
            // Rejects fractional numbers: 2.5 truncates to 2, which differs from 2.5, so the
            // choice becomes null.
            if (intValue != number.doubleValue()) {
                num = null;
            }
        } else {
            num = null;
        }
        if (num != null) {
            int intValue2 = num.intValue();
            if (1 > intValue2 || intValue2 > totalImages) {
                num = null;
            }
            if (num != null) {
                return num.intValue() - 1;
            }
        }
        return null;
    }

    public static JSONObject parseJsonObject(String str) {
        String str3 = StringUtils2.trim(str).toString();
        PatternMatch match = PATTERN.find(str3);
        if (match != null) {
            String str4 = (String) ((ReversedIterable) match.groupValues()).get(1);
            if (str4 != null) {
                str3 = str4;
            }
        }
        try {
            Buffer buffer2 = new Buffer();
            buffer2.writeUtf8(str3);
            JsonReader of = JsonReader.of(buffer2);
            JSONObject result = null;
            try {
                // Moshi reads the whole value first, and requiring END_DOCUMENT afterwards rejects
                // trailing content such as a second object; only then does org.json build the
                // result from the same text.
                if (of.peek() == JsonReader.Token.BEGIN_OBJECT && of.readJsonValue() != null
                        && of.peek() == JsonReader.Token.END_DOCUMENT) {
                    result = new JSONObject(str3);
                }
            } catch (Throwable th) {
                QrCodeHelper.closeWithSuppressed(of, th);
                throw th;
            }
            of.close();
            if (result != null) {
                return result;
            }
        } catch (IOException | JsonDataException | JSONException unused) {
        }
        throw rethrowUnchecked(new InvalidReplyException("The vision model reply is not one JSON object."));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
