/*
 * Static helper that returns the external media directories for the given Context.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class StorageUtils {
    public static File[] externalMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
