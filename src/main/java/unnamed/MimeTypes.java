/*
 * Groups file extensions into fixed categories and maps each extension to a MIME type string, all
 * built once in the static initializer the first time the class is used. The category sets are
 * filled first because allExtensions is the union of them, so moving that union above them would
 * read null fields. The class is abstract and has only static members, so it serves only as a
 * holder of these constants.
 */
package unnamed;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.Pair;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class MimeTypes {

    // Office documents
    public static final Set WordExtensions;
    public static final Set PresentationExtensions;
    public static final Set SpreadsheetExtensions;

    // Documents
    public static final Set PdfExtensions;
    public static final Set TextExtensions;

    // Images
    public static final Set ImageExtensions;

    // Audio
    public static final Set AudioExtensions;

    // Video
    public static final Set VideoExtensions;

    /**
     * Declared as a LinkedHashSet; the order it holds depends on plusAll, and the calls below add
     * categories in the order Word, presentation, PDF, spreadsheet, text, image, audio, video.
     */
    public static final LinkedHashSet allExtensions;
    /** Audio and video extensions: the picked files that become media notes with a duration. */
    public static final Set mediaExtensions;
    /**
     * Keys are lowercase extensions without a leading dot, such as "docx", and several keys share
     * one value: "jpg" and "jpeg" both give "image/jpeg", and "txt" and "text" both give
     * "text/plain". A lookup with "PNG" or ".png" finds nothing unless the caller first normalizes
     * the string.
     */
    public static final Map mimeTypeByExtension;

    static {
        WordExtensions = SetsKt.setOf(new String[]{"doc", "docx"});
        PresentationExtensions = SetsKt.setOf(new String[]{"pptx", "ppt"});
        SpreadsheetExtensions = SetsKt.setOf(new String[]{"xls", "xlsx", "xlsm", "csv"});

        // PDF is the only category with a single extension, so it is built with singleton rather
        // than from an array.
        PdfExtensions = ListUtils.singleton("pdf");
        TextExtensions = SetsKt.setOf(new String[]{"txt", "text", "md"});

        ImageExtensions = SetsKt.setOf(new String[]{"png", "jpg", "jpeg", "webp", "gif", "bmp", "heic", "heif", "svg"});

        AudioExtensions = SetsKt.setOf(new String[]{"mp3", "wav", "aac", "flac", "m4a", "wma", "amr"});

        VideoExtensions = SetsKt.setOf(new String[]{"mp4", "mov", "avi", "mkv", "wmv"});

        // Each plusAll adds one category set to the running result, innermost call first: Word is
        // joined with presentation, then PDF, spreadsheet, text, image, audio and video are added
        // in turn.
        allExtensions = (LinkedHashSet) SetsKt.plus(
                SetsKt.plus(
                        SetsKt.plus(
                                SetsKt.plus(
                                        SetsKt.plus(
                                                SetsKt.plus(
                                                        SetsKt.plus(WordExtensions, PresentationExtensions),
                                                        PdfExtensions),
                                                SpreadsheetExtensions),
                                        TextExtensions),
                                ImageExtensions),
                        AudioExtensions),
                VideoExtensions);

        mediaExtensions = SetsKt.plus(AudioExtensions, VideoExtensions);

        // Each ConnectionKey pairs an extension with its MIME type string. Note that "m4a" maps to
        // "audio/mp4".
        mimeTypeByExtension = MapsKt.mapOf(new Pair[]{
                new Pair("doc", "application/msword"),
                new Pair("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
                new Pair("ppt", "application/vnd.ms-powerpoint"),
                new Pair("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
                new Pair("pdf", "application/pdf"),
                new Pair("xls", "application/vnd.ms-excel"),
                new Pair("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
                new Pair("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12"),
                new Pair("csv", "text/csv"),
                new Pair("txt", "text/plain"),
                new Pair("text", "text/plain"),
                new Pair("md", "text/markdown"),
                new Pair("png", "image/png"),
                new Pair("jpg", "image/jpeg"),
                new Pair("jpeg", "image/jpeg"),
                new Pair("webp", "image/webp"),
                new Pair("gif", "image/gif"),
                new Pair("bmp", "image/bmp"),
                new Pair("heic", "image/heic"),
                new Pair("heif", "image/heif"),
                new Pair("svg", "image/svg+xml"),
                new Pair("mp3", "audio/mpeg"),
                new Pair("wav", "audio/wav"),
                new Pair("aac", "audio/aac"),
                new Pair("flac", "audio/flac"),
                new Pair("m4a", "audio/mp4"),
                new Pair("wma", "audio/x-ms-wma"),
                new Pair("amr", "audio/amr"),
                new Pair("mp4", "video/mp4"),
                new Pair("mov", "video/quicktime"),
                new Pair("avi", "video/x-msvideo"),
                new Pair("mkv", "video/x-matroska"),
                new Pair("wmv", "video/x-ms-wmv")
        });
    }
}
