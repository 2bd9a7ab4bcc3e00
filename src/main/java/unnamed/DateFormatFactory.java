/*
 * Makes the date formats of the diagnostics files, by kind: 0 the feedback zip's name stamp,
 * 1 the feedback's created-at time, 3 the day in the log file names. Locale.US keeps the digits
 * ASCII whatever the device locale is.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

public final class DateFormatFactory implements Function0<Object> {
    public final int kind;

    public DateFormatFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
            case 1:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            default:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    }
}
