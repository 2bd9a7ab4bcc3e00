/*
 * Shares four fields among three separate roles. As an iterator over an ItemList, collection is
 * the list, cursor the next position, lastReturned the last index given out and expectedModCount
 * the modCount last seen. As a reader over a ByteBuffer, lastReturned is a base offset and
 * expectedModCount the limit for readShort. As a view-tag accessor, cursor is the tag key,
 * collection the expected Class, lastReturned the SDK level from which subclasses handle the tag,
 * and expectedModCount the value passed to TagStore.notifyChange.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

public abstract class TagIterator {
    public Object collection;
    public int cursor;
    public int expectedModCount;
    public int lastReturned;

    /**
     * Creates SharedRegistry.instance on first construction; the int constructor skips this step.
     */
    public TagIterator() {
        if (SharedRegistry.instance == null) {
            SharedRegistry.instance = new SharedRegistry();
        }
    }

    public TagIterator(int ignored) {
    }

    /**
     * Offsets at or past the limit read as 0. With base 8 and limit 6, offset 4 reads the short at
     * byte 12, while offset 6 returns 0.
     */
    public int readShort(int wireType) {
        if (wireType < this.expectedModCount) {
            return ((ByteBuffer) this.collection).getShort(this.lastReturned + wireType);
        } else {
            return 0;
        }
    }

    public void checkForComodification() {
        if (((ItemList) this.collection).modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Skips positions whose presence entry is negative, stopping at the first non-negative entry
     * or at length.
     */
    public void advanceToNextValid() {
        while (true) {
            final int position = this.cursor;
            final ItemList list = (ItemList) this.collection;
            if (position < list.length && list.presence[position] < 0) {
                this.cursor++;
            } else {
                break;
            }
        }
    }

    public abstract Object readTag(View view);

    public abstract void writeTag(View view, Object obj);

    public abstract boolean matchesTag(Object obj, Object obj2);

    public void setTagAndDelegate(View v, Object tag) {
        // From that SDK level on, writeTag stores the tag itself.
        if (Build.VERSION.SDK_INT >= this.lastReturned) {
            this.writeTag(v, tag);
        } else {
            Object orig;
            if (Build.VERSION.SDK_INT >= this.lastReturned) {
                orig = this.readTag(v);
            } else {
                // Below that level the tag lives under the cursor key; a stored value of the wrong
                // class counts as no value.
                orig = v.getTag(this.cursor);
                if (!((Class) this.collection).isInstance(orig)) {
                    orig = null;
                }
            }
            // The tag is written only when matchesTag accepts the old and new values. First the
            // view is given a delegate based on AccessibilityHelper: an AccessibilityAdapter's
            // helper is reused, any other delegate is wrapped, and a fresh helper is used when
            // there is none.
            if (this.matchesTag(orig, tag)) {
                final View.AccessibilityDelegate delegate = TagStore.getDelegate(v);
                AccessibilityHelper newDelegate = null;
                if (delegate != null) {
                    if (delegate instanceof AccessibilityAdapter) {
                        newDelegate = ((AccessibilityAdapter) delegate).helper;
                    } else {
                        newDelegate = new AccessibilityHelper(delegate);
                    }
                }
                if (newDelegate == null) newDelegate = new AccessibilityHelper();
                TagStore.setDelegate(v, newDelegate);
                v.setTag(this.cursor, tag);
                TagStore.notifyChange(this.expectedModCount, v);
            }
        }
    }

    public boolean hasNext() {
        return this.cursor < ((ItemList) this.collection).length;
    }

    public void remove() {
        ItemList map = (ItemList) this.collection;
        this.checkForComodification();
        if (this.lastReturned != -1) {
            map.checkMutable();
            map.removeAt(this.lastReturned);
            // Cleared so that a second remove fails until a new element is handed out. The
            // expected count is resynced so this iterator's own removal does not trigger a
            // ConcurrentModificationException.
            this.lastReturned = -1;
            this.expectedModCount = map.modCount;
            return;
        }
        Logger2.fail("Call next() before removing element from the iterator.");
    }
}
