/*
 * Manages dated diagnostic log files under the app's files directory in diagnostics/logs. Names
 * are expected to look like brironex-yyyy-MM-dd.log. deleteOldLogs parses the date out of each
 * such name with dateFormat and deletes files dated before its cutoff.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class DiagnosticsLogs {
    public static final DateFormatHolder formatHolder;

    static {
        formatHolder = new DateFormatHolder(new DateFormatFactory(3), 3);
    }

    /**
     * Uses the holder's formatter when it provides one, or else a fresh yyyy-MM-dd formatter in
     * the US locale, so callers never get null.
     */
    public static SimpleDateFormat dateFormat() {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) formatHolder.get();
        return simpleDateFormat == null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US) : simpleDateFormat;
    }

    /**
     * Creates the directory on each call if it is missing and returns it whether or not creation
     * succeeded.
     */
    public static File logsDir(Context context) {
        context.getClass();
        File file = new File(context.getFilesDir(), "diagnostics/logs");
        file.mkdirs();
        return file;
    }

    /* Deletes dated log files older than the start of the day two days back. */
    public static void deleteOldLogs(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(6, -2);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        Date time = calendar.getTime();
        // listFiles returns null if the directory cannot be read; in that case nothing is deleted.
        File[] listFiles = logsDir(context).listFiles();
        if (listFiles != null) {
            // Only regular files with both the prefix and the .log suffix are kept; directories
            // and other names are left alone.
            ArrayList arrayList = new ArrayList();
            for (File file : listFiles) {
                if (file.isFile()) {
                    String name = file.getName();
                    name.getClass();
                    if (StringChecks.startsWith(name, "brironex-", false)) {
                        String name2 = file.getName();
                        name2.getClass();
                        if (StringChecks.endsWith(name2, ".log", false)) {
                            arrayList.add(file);
                        }
                    }
                }
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                File file2 = (File) it.next();
                String name3 = file2.getName();
                name3.getClass();
                String withoutPrefix = StringUtils.removePrefix(name3, "brironex-");
                // Strips the suffix to leave the date text; for example, brironex-yyyy-MM-dd.log
                // becomes yyyy-MM-dd.
                String datePart = StringChecks.endsWith(withoutPrefix, ".log", false) ? withoutPrefix.substring(0, withoutPrefix.length() - ".log".length()) : withoutPrefix;
                Object obj = null;
                // A name that does not parse turns into a failure and then null, so such files are
                // kept rather than deleted.
                try {
                    obj = dateFormat().parse(datePart);
                } catch (Throwable t) {
                    obj = new ResultFailure(t);
                }
                if (obj instanceof ResultFailure) {
                    obj = null;
                }
                Date date = (Date) obj;
                // The comparison is strict, so a file dated on the cutoff day itself survives;
                // only earlier days are deleted.
                if (date != null && date.before(time)) {
                    file2.delete();
                }
            }
        }
    }
}
