/*
 * Creates wake locks named with a WorkManager prefix from the application context's power service,
 * and records each one with its name in a shared registry.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocks {
   public static final String TAG = WorkLogger.makeTag("WakeLocks");

   public static final PowerManager.WakeLock newWakeLock(Context context, String tag) {
      context.getClass();
      Object systemService = context.getApplicationContext().getSystemService("power");
      systemService.getClass();
      PowerManager pm = (PowerManager)systemService;
      String name = "WorkManager: ".concat(tag);
      PowerManager.WakeLock wakeLock = pm.newWakeLock(1, name);
      // The registry is updated while holding its shared lock. The stored name carries the prefix,
      // so tag sync becomes WorkManager: sync.
      synchronized(WakeLockRegistry.lock) {
         WakeLockRegistry.wakeLocks.put(wakeLock, name);
      }

      wakeLock.getClass();
      return wakeLock;
   }
}
