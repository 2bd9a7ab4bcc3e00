/*
 * Single-method contract for objects that expose a ModelStore.
 */
package unnamed;

public interface ViewModelStoreProvider {
   ModelStore getViewModelStore();
}
