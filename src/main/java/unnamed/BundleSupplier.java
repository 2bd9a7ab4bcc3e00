/*
 * Supplies a Bundle whose origin depends on kind: kinds 0 and 1 delegate to fragment types, and
 * any other value treats the source as a SavedStateStore.
 */
package unnamed;

import android.os.Bundle;

public final class BundleSupplier implements BundleProvider {
   public final int kind;
   public final Object source;

   public BundleSupplier(Object source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Bundle getBundle() {
      int i = this.kind;
      Object obj = this.source;
      switch (i) {
      case 0:
         return FragmentStateSaver.saveFragmentState((androidx.fragment.app.FragmentActivity) obj);
      case 1:
         return ((androidx.fragment.app.FragmentManager) obj).Y();
      // The source must match its kind, or the cast throws ClassCastException.
      default:
         return SavedStateStore.saveState((SavedStateStore) obj);
      }
   }
}
