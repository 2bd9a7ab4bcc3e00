/*
 * Gives each thread its own ThreadEventLoop, created lazily as a ThreadHolder bound to the calling
 * thread and cached in a ThreadLocal.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class CurrentHandler {
    public static final ThreadLocal threadLocal = new ThreadLocal();

    @NonNull
    public static ThreadEventLoop getCurrent() {
        ThreadLocal threadLocal1 = threadLocal;
        ThreadEventLoop current = (ThreadEventLoop) threadLocal1.get();
        // The first call on a thread creates and stores the loop; later calls on the same thread
        // return that same instance.
        if (current == null) {
            ThreadEventLoop created = new ThreadHolder(Thread.currentThread());
            threadLocal1.set(created);
            return created;
        }
        return current;
    }
}
