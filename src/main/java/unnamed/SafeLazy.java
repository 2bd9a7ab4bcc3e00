/*
 * Computes a value at most once per instance from a BooleanProvider and caches it in A, where
 * SessionParser.UNINITIALIZED marks "not computed yet". getValue publishes the result with an
 * Unsafe compare-and-swap on A's field offset, so racing threads all end up returning the single
 * value that won. Serialization stores a SerializedValue holding the computed value instead of
 * this object.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public final class SafeLazy implements ValueSource, Serializable {
   public static final AtomicReferenceFieldUpdater VALUE_UPDATER;
   public static final long VALUE_OFFSET;
   // The field name is looked up reflectively by the updater and by the offset lookup below.
   public volatile Object A;
   public volatile BooleanProvider initializer;

   static {
      VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "A");

      long offset;
      try {
         // The offset locates A for the Unsafe calls in getValue; any failure to find it is
         // rethrown unchanged and aborts class initialization.
         offset = UnsafeHolder.unsafe.objectFieldOffset(SafeLazy.class.getDeclaredField("A"));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

      VALUE_OFFSET = offset;
   }

   /**
    * Always throws, so a stream can only restore a SerializedValue written by writeReplace.
    */
   private final void readObject(ObjectInputStream stream) throws InvalidObjectException {
      throw new InvalidObjectException("Deserialization is supported via proxy only");
   }

   private final Object writeReplace() {
      // Forces initialization, so the stream holds the computed value and never the initializer.
      return new SerializedValue(this.getValue());
   }

   @Override
   public final Object getValue() {
      Object current = this.A;
      SessionParser uninitialized = SessionParser.UNINITIALIZED;
      if (current != uninitialized) {
         return current;
      }

      // A null initializer means a winning thread has already published, and execution falls
      // through to read A.
      BooleanProvider initializer = this.initializer;
      if (initializer != null) {
         Object invoked = initializer.invoke();
         Unsafe unsafe;
         long offset;
         // Publish the computed value only if no other thread has done so already.
         do {
            unsafe = UnsafeHolder.unsafe;
            offset = VALUE_OFFSET;
            // Several threads may each run the initializer, but only the first swap succeeds; the
            // winner alone clears the initializer, releasing it once the value is set.
            if (unsafe.compareAndSwapObject(this, offset, uninitialized, invoked)) {
               this.initializer = null;
               return invoked;
            }
         } while (unsafe.getObjectVolatile(this, offset) == uninitialized);
      }

      return this.A;
   }

   @Override
   public final String toString() {
      // Reads A directly, so printing never triggers initialization.
      if (this.A != SessionParser.UNINITIALIZED) {
         return String.valueOf(this.getValue());
      } else {
         return "Lazy value not initialized yet.";
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
