/*
 * CancellationException that skips stack capture: fillInStackTrace sets an empty trace and returns
 * itself, keeping construction cheap.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class LightweightCancellationException extends CancellationException {
   @Override
   public final Throwable fillInStackTrace() {
      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }

   public LightweightCancellationException(String message) {
      super(message);
   }
}
