/*
 * Forwards reads to the wrapped source and records any exception a read throws before rethrowing
 * it unchanged. The constructor picks the mode: an okio Source records into holder itself, and an
 * nj source writes into the given ErrorCarrier.
 */
package unnamed;

import okio.Buffer;
import okio.Source;
import java.io.IOException;

public final class TrackingForwardingSource extends okio.ForwardingSource {

   /**
    * In mode 0 it starts null and keeps the last failure; in mode 1 it is the ErrorCarrier passed
    * to the constructor.
    */
   public Object holder;

   public final int mode;

   @Override
   public final long read(Buffer sink, long byteCount) {
      try {
         switch (mode) {
            case 0 -> {
               try {
                  return super.read(sink, byteCount);
               } catch (Exception e) {
                  this.holder = e;
                  throw e;
               }
            }
            default -> {
               try {
                  // keeps the IOException handler legal when the delegate declares no checked exceptions
                  if (false) {
                     throw (IOException) null;
                  }
                  return super.read(sink, byteCount);
               } catch (IOException e) {
                  ((ErrorCarrier) this.holder).exception = e;
                  throw e;
               }
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public TrackingForwardingSource(Source source) {
      super(source);
      this.mode = 0;
   }

   public TrackingForwardingSource(ErrorCarrier holder, nj source) {
      super(source);
      this.mode = 1;
      this.holder = holder;
   }

   // rethrows any throwable without declaring checked exceptions
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
