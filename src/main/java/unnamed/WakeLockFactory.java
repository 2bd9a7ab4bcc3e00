/*
 * Creates named wake locks through the system power service and records each one with its tag in a
 * shared registry map.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockFactory {

    public static final String TAG = WorkLogger.makeTag("WakeLocks");

    public static final PowerManager.WakeLock createWakeLock(Context context, String name) {
        Object systemService = context.getApplicationContext().getSystemService("power");
        PowerManager powerManager = (PowerManager) systemService;

        String tag = "WorkManager: ".concat(name);
        PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(1, tag);
        // The registry map is shared across callers, so the insert is guarded by
        // WakeLockRegistry.lock.
        synchronized (WakeLockRegistry.lock) {
            WakeLockRegistry.wakeLocks.put(newWakeLock, tag);
        }
        return newWakeLock;
    }
}
