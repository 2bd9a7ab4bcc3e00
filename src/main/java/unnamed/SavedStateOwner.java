/*
 * A LifecycleOwner that also exposes a SavedStateRegistry.
 */
package unnamed;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
