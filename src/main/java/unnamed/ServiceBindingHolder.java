/*
 * Mutable per-component binding state: a bound flag, the connection, a queue of pending calls and
 * a retry count. It starts unbound with zero retries.
 */
package unnamed;

import android.content.ComponentName;

import java.util.ArrayDeque;

public final class ServiceBindingHolder
{
    public final ComponentName componentName;
    public boolean bound;
    public android.support.v4.app.INotificationSideChannel connection;
    public final ArrayDeque pendingCalls = new ArrayDeque();
    public int retryCount;

    public ServiceBindingHolder(ComponentName componentName) {
        bound = false;
        retryCount = 0;
        this.componentName = componentName;
    }
}
