/*
 * Runs a loop that takes scheduled timeouts, under PendingRelease.releaseLock, and calls onTimeout
 * on each one outside the lock.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class CleanupThread extends Thread {

    public CleanupThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (true) {
            try {
                while (true) {
                    ReentrantLock lock = PendingRelease.releaseLock;
                    lock.lock();
                    PendingRelease ref;
                    try {
                        ref = ScheduledTimeouts.consumeScheduledTimeout();
                        // When the consumed entry is the same object as PendingRelease.current,
                        // including both being null, current is cleared and the thread exits; an
                        // interrupt just restarts the wait.
                        if (ref == PendingRelease.current) {
                            PendingRelease.current = null;
                            return;
                        }
                    } finally {
                        lock.unlock();
                    }

                    if (ref != null) {
                        ref.onTimeout();
                    }
                }
            } catch (InterruptedException e) {
                // 被中断后继续等待
            }
        }
    }
}
