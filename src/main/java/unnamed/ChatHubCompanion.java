/*
 * ChatHub's companion: getInstance gives the hub of the context's workspace, one per files
 * directory in ChatHub.registry, ChatHub.instance the last one handed out. It is the lookup that
 * AppUtils2.getCacheInstance also holds (AppUtils2 is not in the build yet).
 */
package unnamed;

import android.content.Context;

public final class ChatHubCompanion {
    public final ChatHub getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        ActivityContext2 activityContext = applicationContext instanceof ActivityContext2
                ? (ActivityContext2) applicationContext
                : InstanceCache.getOrCreate(context, InstanceCache.defaultRequest()).context;
        synchronized (this) {
            String filesDir = activityContext.getFilesDir().getAbsolutePath();
            ChatHub hub = (ChatHub) ChatHub.registry.get(filesDir);
            if (hub == null) {
                hub = new ChatHub(activityContext);
                ChatHub.registry.put(filesDir, hub);
            }
            ChatHub.instance = hub;
            return hub;
        }
    }
}
