/*
 * Records how long an operation ran before it failed and sorts the failure into a type.
 * RecoverableException, or a ProcessingException wrapped in a WrappedException, gives type 2. A
 * wrapped IllegalArgumentException gives type 1. Anything else gives type 0.
 */
package unnamed;

import android.os.SystemClock;

public final class ErrorClassification {
    public final int errorType;
    public final long elapsedMillis;
    public final Throwable cause;

    public ErrorClassification(long startMillis, Exception exc) {
        long elapsed;
        Throwable th;
        // startMillis must come from SystemClock.elapsedRealtime for the difference to mean
        // anything. For example, a start of 1000 and a current value of 3500 give 2500.
        elapsed = SystemClock.elapsedRealtime() - startMillis;
        this.elapsedMillis = elapsed;
        if (exc instanceof RecoverableException) {
            this.errorType = 2;
            this.cause = exc;
        } else if (exc instanceof WrappedException) {
            // Classify by the wrapped cause when there is one.
            th = exc;
            Throwable inner = exc.getCause();
            if (inner != null) {
                th = inner;
            }
            // For a wrapped exception, cause keeps the inner throwable rather than the wrapper.
            // The wrapper is kept only when there is no inner throwable.
            this.cause = th;
            if (th instanceof ProcessingException) {
                this.errorType = 2;
            } else if (th instanceof IllegalArgumentException) {
                this.errorType = 1;
            } else {
                this.errorType = 0;
            }
        } else {
            this.errorType = 0;
            this.cause = exc;
        }
    }
}
