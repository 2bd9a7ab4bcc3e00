/*
 * Gathers static text and byte helpers, a selection builder and one cached client factory behind
 * several factory interfaces. The text helpers trim raw note text into a preview, and the byte
 * helpers turn base64, hex, UTF-8 text or raw arrays into uj values. buildSelectionModel folds
 * per-page selection entries into one SelectionModel. The interface methods supply a fresh
 * ConcurrentHashMap or convert a platform stamp annotation into the androidx model.
 * (Its getSessionConfig stands in HubClient.)
 */
package unnamed;
import kotlin.collections.ArraysKt;
import kotlin.text.Regex;
import kotlin.Pair;
import okio.ByteString;

import android.graphics.Path;
import android.graphics.pdf.component.PdfPageObject;
import android.graphics.pdf.component.PdfPagePathObject;
import android.graphics.pdf.component.StampAnnotation;
import android.util.SparseArray;

import androidx.pdf.annotation.models.PathPdfObject;
import androidx.pdf.selection.SelectionModel;
import androidx.pdf.selection.UiSelectionBoundary;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * Static helpers for snippets, selections and byte decoding, plus a cached session client.
 */
public final class ContentHelper
    implements ObjectFactory,
        ValueFactory,
        FunctionInvoker,
        Mapper {

    /**
     * Three distinct instances are built eagerly, separate from the lazily created instance below.
     */
    public static final ContentHelper primaryInstance = new ContentHelper();

    public static final ContentHelper secondaryInstance = new ContentHelper();
    public static final ContentHelper tertiaryInstance = new ContentHelper();

    /**
     * getInstance fills this on its first call, under the class lock.
     */
    public static ContentHelper instance;

    /**
     * Groups entries by page index, dropping null entries, and a later entry for the same page
     * overwrites an earlier one. Returns null when no entry survives, so callers must handle an
     * absent selection. Both boundaries take the direction flag of the list's first element.
     */
    public static SelectionModel buildSelectionModel(List selections) {
        boolean isRtl = false;
        SparseArray<List<SelectionRect>> map = new SparseArray<>();
        for (SelectionEntry entry : (List<SelectionEntry>) selections) {
            if (entry != null) {
                map.put(entry.pageIndex, SelectionConverter.convert(entry));
            }
        }

        if (map.size() == 0) {
            return null;
        }

        TaggedHolder activeSelection = new TaggedHolder(map, 24);
        // Corner points are computed over the whole multi-page selection; first becomes the start
        // boundary and second the end boundary.
        Pair pair = activeSelection.getCornerPoints();

        // When firstOrNull yields null, isRtl stays false and both boundaries are left-to-right.
        SelectionEntry first = (SelectionEntry) CollectionUtils.firstOrNull(selections);
        if (first != null) {
            isRtl = first.bounds.rightToLeft;
        }

        return new SelectionModel(
                activeSelection,
                new UiSelectionBoundary((PagePoint) pair.getFirst(), isRtl),
                new UiSelectionBoundary((PagePoint) pair.getSecond(), isRtl),
                false,
                16);
    }

    /**
     * Decodes a base64 or base64url encoded string into a {@link uj}.
     *
     * <p>Trailing '=' padding and whitespace are ignored.
     *
     * @return the decoded bytes, or null if the input contains an invalid character or is truncated
     */
    public static ByteString decodeBase64(String s) {
        byte[] table = Base64Tables.decodeTable;

        // Ignore trailing '=' padding and whitespace chars.
        int limit = s.length();
        // Scans backwards, so only trailing padding and whitespace are dropped; an '=' in the
        // middle reaches the main loop and makes the result null.
        for (; limit > 0; limit--) {
            char c = s.charAt(limit - 1);
            if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                break;
            }

        }

        // If the input includes whitespace, this output array size will be longer than necessary.
        byte[] out = new byte[(int) (((long) limit) * 6 / 8)];
        int outCount = 0;
        int inCount = 0;

        int word = 0;
        for (int pos = 0; pos < limit; pos++) {
            byte sextet;
            char c = s.charAt(pos);
            // 'A'-'Z' give 0-25, 'a'-'z' give 26-51 ('a' minus 'G' is 26), and '0'-'9' give 52-61
            // ('0' plus 4 is 52). Both '+'/'-' and '/'/'_' are accepted, so base64url also
            // decodes.
            if ('A' <= c && c < '[') {
                sextet = (byte) (c - 'A');
            } else if ('a' <= c && c < '{') {
                sextet = (byte) (c - 'G');
            } else if ('0' <= c && c < ':') {
                sextet = (byte) (c + 4);
            } else if (c == '+' || c == '-') {
                sextet = 62;
            } else if (c == '/' || c == '_') {
                sextet = 63;
            } else if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            } else {
                return null;
            }

            // Append this char's 6 bits to the word.
            word = (word << 6) | sextet;

            // For every 4 chars of input, we accumulate 24 bits of output. Emit 3 bytes.
            inCount++;
            // word is never cleared: bits from earlier groups move above bit 23, and the byte
            // casts keep only the low bits, so each emit sees just the last four sextets.
            if (inCount % 4 == 0) {
                out[outCount++] = (byte) (word >> 16);
                out[outCount++] = (byte) (word >> 8);
                out[outCount++] = (byte) word;
            }
        }

        // Example: "TWE" leaves three sextets (19, 22, 4), so case 3 applies. The word is shifted
        // to 24 bits and emits 0x4D and 0x61.
        switch (inCount % 4) {
            case 1:
                // We read 1 sextet after the last emitted word. Our input is truncated.
                return null;
            case 2:
                // We read 2 sextets after the last emitted word.
                // The last group contains only 1 byte, and it decodes to 12 bits.
                out[outCount++] = (byte) ((word << 12) >> 16);
                break;
            case 3:
                // We read 3 sextets after the last emitted word.
                // The last group contains only 2 bytes, and they decode to 18 bits.
                word <<= 6;
                out[outCount++] = (byte) (word >> 16);
                out[outCount++] = (byte) (word >> 8);
                break;
        }

        // We would have allocated more than we needed if the input contained whitespace.
        return (outCount == out.length)
                ? new ByteString(out) : new ByteString(Arrays.copyOf(out, outCount));
    }

    /**
     * 将十六进制字符串解码为字节数组。该方法要求字符串的有效长度必须是2的倍数。
     *
     * @param s 需要解码的十六进制字符串，例如 "1A2B"
     * @return 返回解码后的字节数组。如果输入字符串长度为奇数，则返回 null。
     */
    public static ByteString decodeHex(String s) {

        // Odd length logs the whole input and returns null before any char is read.
        if (s.length() % 2 == 0) {
            byte[] out = new byte[(int) (s.length() / 2)];

            for (int i = 0; i < out.length; i++) {
                // The char at the even position fills the upper four bits of the byte, and the
                // following char fills the lower four.
                int high = ActiveChecks.hexValue(s.charAt(i * 2)) << 4;
                char to = s.charAt(i * 2 + 1);
                out[i] = (byte) (high + ActiveChecks.hexValue(to));

            }
            return new ByteString(out);
        }
        String concat = "Unexpected hex string: ".concat(s);
        Logger2.error(concat);
        return null;
    }

    /**
     * Encodes s as UTF-8 and stores s itself in the result's B field, so the value carries its
     * source text along with the bytes.
     */
    public static ByteString textToBytes(String s) {

        Charset UTF_8 = StandardCharsets.UTF_8;
        byte[] bs = s.getBytes(UTF_8);

        Objects.requireNonNull(bs);

        ByteString byteString = new ByteString(bs);

        byteString.B = s;
        return byteString;
    }


    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized ContentHelper getInstance() {
        if (instance == null) {
            instance = new ContentHelper();
        }
        return instance;
    }

    /**
     * Validates the full range 0..length with checkOffsetAndCount before passing that same range
     * to ArraysKt.copyOfRange.
     */
    public static ByteString wrapBytes(byte[] bytes) {
        ByteString.Companion byteString = ByteString.Companion;

        MathUtils.checkOffsetAndCount(bytes.length, 0L, bytes.length);

        return new ByteString(ArraysKt.copyOfRange(bytes, 0, bytes.length));
    }

    @Override
    public Object newConcurrentMap() {
        return new ConcurrentHashMap();
    }

    /**
     * Converts a platform StampAnnotation into the androidx model, with objArr[0] as the page
     * number. Every page object must be a path; the first object of any other kind logs its class
     * name and makes the whole call return null, discarding the paths gathered so far. A missing
     * or non-Integer first argument logs a warning and returns null.
     */
    @Override
    public Object invoke(Object obj, Object[] objArr) {
        StampAnnotation stampAnnotation = (StampAnnotation) obj;
        if (objArr.length != 0 && (objArr[0] instanceof Integer)) {
            List arrayList = new ArrayList();

            for (PdfPageObject pdfPageObject : stampAnnotation.getObjects()) {
                if (pdfPageObject instanceof PdfPagePathObject) {
                    PdfPagePathObject pdfPagePathObject = (PdfPagePathObject) pdfPageObject;
                    // Each path is flattened into point data and kept with its fill color and
                    // stroke width.
                    Path it = pdfPagePathObject.toPath();
                    ArrayList pathPoints = PathConverter.fromPath(it);
                    arrayList.add(new PathPdfObject(
                            pdfPagePathObject.getFillColor(),
                            pdfPagePathObject.getStrokeWidth(),
                            pathPoints));
                } else {
                    TouchHelper.log(StringJoin.of("PdfPageObject :: ", pdfPageObject.getClass().getSimpleName(), " is not supported!"));
                    return null;
                }
            }

            // requireNonNull throws NullPointerException if the platform annotation has no bounds.
            return new androidx.pdf.annotation.models.StampAnnotation(
                    ((Integer) objArr[0]).intValue(),
                    Objects.requireNonNull(stampAnnotation.getBounds()), arrayList);
        }

        Logger2.warn("First parameter is required to be pagenum.");
        return null;
    }

    // getSessionConfig (the hub client of a mobile account) is HubClient.getSessionConfig.

    // Rethrows the given throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
