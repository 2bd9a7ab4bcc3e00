/*
 * Reports whether the current user is unlocked, by asking the system UserManager service.
 */
package unnamed;

import android.content.Context;
import android.os.UserManager;

public abstract class UserUnlockUtil {
    public static boolean isDeviceUnlocked(Context context) {
        return context.getSystemService(UserManager.class).isUserUnlocked();
    }
}
