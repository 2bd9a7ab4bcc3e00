/*
 * Wraps SystemForegroundService.startForeground so a service can be promoted to the foreground
 * with a declared service type. One entry point lets failures propagate; the other catches the two
 * refusals the platform can raise, logs them at warning level, and leaves the service running in
 * the background.
 */
package unnamed;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.util.Log;

import androidx.work.impl.foreground.SystemForegroundService;

public abstract class ForegroundServiceCompat {
    public static void startForeground(SystemForegroundService service, int id, Notification notification, int type) {
        service.startForeground(id, notification, type);
    }

    // Starts in the foreground, logging a warning instead of failing when the system refuses.
    public static void tryStartForeground(SystemForegroundService service, int id, Notification notification, int type) {
        // The platform throws ForegroundServiceStartNotAllowedException when the app may not enter
        // the foreground from its current state, and SecurityException for permission problems.
        // Both are caught here, so the caller continues as if the call had returned.
        try {
            service.startForeground(id, notification, type);
        } catch (ForegroundServiceStartNotAllowedException e) {
            WorkLogger logger = WorkLogger.get();
            String tag = WorkLogger.makeTag("SystemFgService");
            // The warning is written only when the WorkLogger level is WARN or more verbose, so a
            // stricter configured level silences it.
            if (logger.loggingLevel <= Log.WARN) {
                Log.w(tag, "Unable to start foreground service", e);
            }
        } catch (SecurityException e) {
            WorkLogger logger = WorkLogger.get();
            String tag = WorkLogger.makeTag("SystemFgService");
            if (logger.loggingLevel <= Log.WARN) {
                Log.w(tag, "Unable to start foreground service", e);
            }
        }
    }
}
