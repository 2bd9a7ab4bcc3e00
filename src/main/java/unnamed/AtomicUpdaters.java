/*
 * Implements node and state updates for a waiter and listener structure through five reflective
 * field updaters on BuildConfig and WaiterNode instances. The three CAS methods share one retry
 * loop. The two link methods use lazySet, an ordered write that other threads may see slightly
 * later.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaters extends CommonUtils {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater p0Updater;
    public final AtomicReferenceFieldUpdater objectUpdater;

    public AtomicUpdaters(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater p0Updater, AtomicReferenceFieldUpdater objectUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.stateUpdater = stateUpdater;
        this.p0Updater = p0Updater;
        this.objectUpdater = objectUpdater;
    }

    /**
     * Works through p0Updater. A failed compareAndSet is retried while the field still holds
     * expect, compared by reference, so false means another value has replaced it.
     */
    @Override
    public final boolean casNext(BuildConfig buildConfig, ListenerNode expect, ListenerNode update) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.p0Updater;
            if (atomicReferenceFieldUpdater.compareAndSet(buildConfig, expect, update)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(buildConfig) == expect);
        return false;
    }

    /**
     * Same loop as casNext, on objectUpdater.
     */
    @Override
    public final boolean casState(BuildConfig buildConfig, Object expect, Object update) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.objectUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(buildConfig, expect, update)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(buildConfig) == expect);
        return false;
    }

    /**
     * Same loop, on stateUpdater.
     */
    @Override
    public final boolean casTail(BuildConfig buildConfig, WaiterNode expect, WaiterNode update) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.stateUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(buildConfig, expect, update)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(buildConfig) == expect);
        return false;
    }

    /**
     * Writes next into node through nextUpdater with lazySet, so other threads are not guaranteed
     * to see it at once.
     */
    @Override
    public final void linkNode(WaiterNode node, WaiterNode next) {
        this.nextUpdater.lazySet(node, next);
    }

    /**
     * Only stores thread into node through threadUpdater with lazySet; no thread is woken here.
     */
    @Override
    public final void unparkWaiter(WaiterNode node, Thread thread) {
        this.threadUpdater.lazySet(node, thread);
    }
}
