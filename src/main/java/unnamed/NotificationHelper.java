/*
 * Wraps the system NotificationManager for a context. Channel state lives in static fields shared
 * by all instances, alongside two static lock objects.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationHelper {
    public static String channelId;
    public static final Object channelLock;
    public static final Object channelsLock;
    public static ChannelHelper channelHelper;
    public final NotificationManager notificationManager;
    public static HashSet channels = new HashSet();

    public NotificationHelper(Context context) {
        super();
        // "notification" is the Context.NOTIFICATION_SERVICE name, so the system returns a
        // NotificationManager for the cast.
        Object systemService = context.getSystemService("notification");
        notificationManager = (NotificationManager) systemService;
    }

    static {
        channelLock = new Object();
        channelsLock = new Object();
    }

}
