/*
 * Stores a DelegateSource, rejecting null by calling getClass on it.
 */
package unnamed;

public final class LazyDelegate implements Delegate {
    public final DelegateSource source;

    public LazyDelegate(DelegateSource source) {
        source.getClass();
        this.source = source;
    }
}
