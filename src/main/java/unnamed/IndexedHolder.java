/*
 * Final subclass that only passes its int to the IndexedBase constructor and adds nothing of its
 * own.
 */
package unnamed;

public final class IndexedHolder extends IndexedBase {

    public IndexedHolder(int i) {
        super(i);
    }
}
