/*
 * Forwards every image call to a delegate and adds close listeners. close closes the delegate
 * first and then notifies each listener with this object. The listener set is guarded by the lock,
 * and notification works on a copy taken under that lock.
 */
package unnamed;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.util.HashSet;
import java.util.Iterator;

public abstract class ForwardingSource implements ImageProxy {
    public final ImageProxy delegate;
    public final Object lock = new Object();
    /**
     * A HashSet, so a listener added twice is notified once. Always access it under lock.
     */
    public final HashSet listeners = new HashSet();

    public ForwardingSource(ImageProxy imageProxy) {
        this.delegate = imageProxy;
    }

    @Override
    public ImageInfo getImageInfo() {
        return this.delegate.getImageInfo();
    }

    @Override
    public int a() {
        return this.delegate.a();
    }

    @Override
    public int c() {
        return this.delegate.c();
    }

    @Override
    public void close() {
        // The delegate is closed before any listener is told, so listeners always observe an
        // already closed image.
        this.delegate.close();
        HashSet hashSet;
        synchronized (this.lock) {
            // The copy lets listeners add listeners, or other threads change the set, during
            // notification without a concurrent modification error. Listeners added during
            // notification are not notified in that round.
            hashSet = new HashSet(this.listeners);
        }
        // Notify outside the lock.
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            ((CloseListener) it.next()).onClosed(this);
        }
    }

    public final void addCloseListener(CloseListener listener) {
        synchronized (this.lock) {
            this.listeners.add(listener);
        }
    }

    @Override
    public final int getFormat() {
        return this.delegate.getFormat();
    }

    @Override
    public ImagePlane[] i() {
        return this.delegate.i();
    }
}
