/*
 * Ensures a single shared TlsPinning instance exists, creating it on first construction; the null
 * check and the assignment happen inside a lock on TlsPinning.class, so constructions racing on
 * different threads create at most one.
 */
package unnamed;
import androidx.camera.core.impl.ConfigProvider;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public final class SingletonInitializer {
    public SingletonInitializer(TlsPinning pinning, ConfigProvider config, KeyProvider keys, ExecutorService executor) {
        synchronized (TlsPinning.class) {
            if (TlsPinning.instance == null) {
                TlsPinning created = new TlsPinning();
                new ReentrantLock();
                TlsPinning.instance = created;
            }
        }
        new HashSet<>();
        new CountDownLatch(0);
    }
    public final Object lock = new Object();
}
