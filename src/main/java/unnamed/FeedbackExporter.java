/*
 * Assembles a feedback archive in a fixed order. Old logs are pruned first, and a timestamped zip
 * name is chosen. Today's and the two previous days' log files are kept if they exist and are
 * non-empty. Then the description, the JSON metadata and each log are written as zip entries. Both
 * text builders take their timestamp from the shared timestampFormat holder and fall back to a new
 * US-locale formatter when it yields null. Strings placed inside JSON quotes pass through
 * escapeJson; the markdown description is inserted as is.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

/**
 * Builds the feedback zip: a markdown description, a diagnostic JSON file and
 * the non-empty log files of the last three days.
 */
public abstract class FeedbackExporter {
    /**
     * Read only by createFeedbackZip for the zip name stamp. When get() returns null, a local
     * yyyyMMdd-HHmmss formatter is used instead.
     */
    public static final DateFormatHolder fileNameFormat = new DateFormatHolder(new DateFormatFactory(0), 0);
    /**
     * Read by buildDescription and buildMetadataJson. A null from get() makes each call build its
     * own formatter.
     */
    public static final DateFormatHolder timestampFormat = new DateFormatHolder(new DateFormatFactory(1), 1);

    /**
     * Writes the zip into the cache's diagnostics folder and returns it with
     * the number of attached log files. A partly written zip is deleted
     * before the error is rethrown.
     */
    public static FeedbackResult createFeedbackZip(final Context context, final String auid, final String description) {
        // Runs before the candidate list is built, so any log it removes then fails the isFile
        // check below.
        DiagnosticsLogs.deleteOldLogs(context);

        final File dir = new File(context.getCacheDir(), "diagnostics");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        DateFormat nameFormat = (SimpleDateFormat) fileNameFormat.get();
        if (nameFormat == null) {
            nameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        }
        // The name has one-second resolution, so two calls within the same second target the same
        // file, and the second call truncates and rewrites it.
        final String zipName = "notes-feedback-" + nameFormat.format(new Date()) + ".zip";
        final File zipFile = new File(dir, zipName);
        final File logsDir = DiagnosticsLogs.logsDir(context);
        final ArrayList<File> allFiles = new ArrayList<>();
        final Calendar calendar = Calendar.getInstance();
        // Steps back one calendar day per pass: i=0 is today, i=1 yesterday and i=2 the day
        // before. DAY_OF_YEAR arithmetic rolls across month and year boundaries.
        for (int i = 0; i < 3; i++) {
            allFiles.add(new File(logsDir, "brironex-" + DiagnosticsLogs.dateFormat().format(calendar.getTime()) + ".log"));
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        final ArrayList<File> logFiles = new ArrayList<>();
        for (final File file : allFiles) {
            // Missing or empty files are dropped, so logFiles can be empty. The zip then holds
            // only the two text entries, and the result reports 0 logs.
            if (file.isFile() && file.length() > 0L) {
                logFiles.add(file);
            }
        }

        // success turns true only after try-with-resources has closed the zip stream, so a failure
        // while finishing the archive on close still deletes the partial file.
        boolean success = false;
        try {
            try (final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
                final String description1 = buildDescription(auid, description);
                zos.putNextEntry(new ZipEntry("description.md"));
                zos.write(description1.getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();

                final String diagnosticJson = buildMetadataJson(auid, logFiles);
                zos.putNextEntry(new ZipEntry("diagnostic.json"));
                zos.write(diagnosticJson.getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();

                for (final File logFile : logFiles) {
                    // Each log is stored under a logs/ folder in the archive, keyed by the file's
                    // own name.
                    final String entryName = "logs/" + logFile.getName();
                    zos.putNextEntry(new ZipEntry(entryName));
                    try (final FileInputStream fis = new FileInputStream(logFile)) {
                        // Copies in 8192-byte chunks. The input stream is closed before the entry,
                        // so only one log file is open at a time.
                        ByteStreamsKt.copyTo(fis, zos, 8192);
                    }
                    zos.closeEntry();
                }
            }
            success = true;
            return new FeedbackResult(zipFile, logFiles.size());
        } catch (IOException e) {
            // The original IOException is thrown as is, unwrapped, so callers receive the checked
            // exception even though no throws clause declares it.
            throw rethrowUnchecked(e);
        } finally {
            if (!success) {
                //noinspection ResultOfMethodCallIgnored
                zipFile.delete();
            }
        }
    }

    /**
     * The description and auid are inserted as is, so a multi-line description keeps its own line
     * breaks. The description and one newline are appended after the indent is stripped.
     */
    public static String buildDescription(final String auid, final String description) {
        DateFormat format = (SimpleDateFormat) timestampFormat.get();
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
        final String timestamp = format.format(new Date());
        // trimIndent drops the empty first and whitespace-only last lines and removes the common
        // 12-space indent. The header therefore starts at "# User Feedback" and ends at "##
        // Description", and the "\n\n" leaves one blank line before the description.
        return StringsKt.trimIndent(
                "\n" +
                        "            # User Feedback\n" +
                        "\n" +
                        "            - Created At: " + timestamp + "\n" +
                        "            - AUID: " + auid + "\n" +
                        "            - App Version: 3.22.0\n" +
                        "            - Platform: Android\n" +
                        "\n" +
                        "            ## Description\n" +
                        "        "
        ) + "\n\n" + description + "\n";
    }

    public static String buildMetadataJson(final String auid, final ArrayList<File> logFiles) {
        // Each file name is escaped and quoted, then joined with commas and no prefix or suffix;
        // the brackets come from the template. Two logs give ["a.log","b.log"] and none gives [].
        // A limit of -1 means no truncation, so "..." is never added.
        final String logsArray = CollectionsKt.joinToString(logFiles, ",", "", "", -1, "...",
                file -> "\"" + escapeJson(file.getName()) + "\"");
        DateFormat format = (SimpleDateFormat) timestampFormat.get();
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
        final String timestamp = format.format(new Date());
        // trimIndent strips the 12-space common indent, leaving the JSON with two-space nesting
        // and no leading or trailing blank line. The escaped values carry no raw line breaks, so
        // they cannot change the indent it computes. sdk_int and version_code are written as bare
        // numbers.
        return StringsKt.trimIndent(
                "\n" +
                        "            {\n" +
                        "              \"generated_at\":\"" + timestamp + "\",\n" +
                        "              \"auid\":\"" + escapeJson(auid) + "\",\n" +
                        "              \"app\":{\n" +
                        "                \"application_id\":\"" + escapeJson("example.notes") + "\",\n" +
                        "                \"version_name\":\"" + escapeJson("3.22.0") + "\",\n" +
                        "                \"version_code\":25,\n" +
                        "                \"debug\":false\n" +
                        "              },\n" +
                        "              \"device\":{\n" +
                        "                \"brand\":\"" + escapeJson(Build.BRAND) + "\",\n" +
                        "                \"manufacturer\":\"" + escapeJson(Build.MANUFACTURER) + "\",\n" +
                        "                \"model\":\"" + escapeJson(Build.MODEL) + "\",\n" +
                        "                \"device\":\"" + escapeJson(Build.DEVICE) + "\",\n" +
                        "                \"sdk_int\":" + Build.VERSION.SDK_INT + ",\n" +
                        "                \"release\":\"" + escapeJson(Build.VERSION.RELEASE) + "\"\n" +
                        "              },\n" +
                        "              \"logs\":[" + logsArray + "]\n" +
                        "            }\n" +
                        "        "
        );
    }

    public static String escapeJson(final String value) {
        // Null becomes an empty string, so a missing Build field or auid appears as "" in the JSON
        // rather than as the word null.
        if (value == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            // Five characters are rewritten and every other character is copied as it is. For
            // example, a"b\c becomes a\"b\\c, and a line break becomes the two characters \n.
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable passes through unchanged. The
        // RuntimeException return type exists only so callers can write throw rethrowUnchecked(e).
        throw (T) thrown;
    }
}
