/*
 * Single-method contract for objects that expose a ModelStore.
 */
package unnamed;

import androidx.lifecycle.ViewModelStore;

public interface ViewModelStoreProvider {
   ViewModelStore getViewModelStore();
}
