/*
 * Wraps one fixed Thread, so getThread returns the same instance every time.
 */
package unnamed;

/**
 * A thread holder which just holds reference to a {@link Thread} object.
 */
public final class ThreadHolder extends kotlinx.coroutines.EventLoopImplBase {
    public final Thread thread;

    public ThreadHolder(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread getThread() {
        return this.thread;
    }
}
