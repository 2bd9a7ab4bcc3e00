/*
 * ConfigSource whose default result is OptionsSnapshot.DEFAULT; each instance holds one
 * ObjectWrapper around its own new Object.
 */
package unnamed;
import androidx.camera.core.impl.SurfaceConfig.ConfigSource;

public final class SharedLockProvider implements ConfigSource {
   public final ObjectWrapper sharedLock = new ObjectWrapper(new Object());

   @Override
   public Config getDefaultResult() {
      return OptionsSnapshot.DEFAULT;
   }
}
