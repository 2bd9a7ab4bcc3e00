/*
 * Writes a ReflectiveOperationException's stack trace at Android error priority 6 under the tag
 * unknown:PoolFactory, starting on a new line.
 */
package unnamed;

import android.util.Log;

public abstract class LogUtil {
    public static final ShapeBase logger = ShapeBase.INSTANCE;

    public static void logError(ReflectiveOperationException e) {
        String tag = "unknown:".concat("PoolFactory");
        String message = Log.getStackTraceString(e);
        String formattedMessage = "\n" + message;
        int logType = 6;
        Log.println(logType, tag, formattedMessage);
    }
}
