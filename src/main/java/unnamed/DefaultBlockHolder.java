/*
 * A WorkResult whose store is a new DefaultStore for each instance.
 */
package unnamed;
import androidx.work.ListenableWorker.Result;

public final class DefaultBlockHolder extends WorkResult {
   public final Result store;

   public DefaultBlockHolder() {
      super();
      this.store = new DefaultStore();
   }
}
