/*
 * Gives each thread its own EventLoop, created lazily as a BlockingEventLoop bound to the calling
 * thread and cached in a ThreadLocal.
 */
package unnamed;

import androidx.annotation.NonNull;

import kotlinx.coroutines.BlockingEventLoop;
import kotlinx.coroutines.EventLoop;

public abstract class CurrentHandler {
    public static final ThreadLocal threadLocal = new ThreadLocal();

    @NonNull
    public static EventLoop getCurrent() {
        ThreadLocal threadLocal1 = threadLocal;
        EventLoop current = (EventLoop) threadLocal1.get();
        // The first call on a thread creates and stores the loop; later calls on the same thread
        // return that same instance.
        if (current == null) {
            EventLoop created = new BlockingEventLoop(Thread.currentThread());
            threadLocal1.set(created);
            return created;
        }
        return current;
    }
}
