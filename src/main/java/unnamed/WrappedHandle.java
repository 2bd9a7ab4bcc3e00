/*
 * Holds one handle; getClass throws on null, so a WrappedHandle never holds a null handle.
 */
package unnamed;

public final class WrappedHandle {
    public final Handle handle;

    public WrappedHandle(Handle handle) {
        handle.getClass();
        this.handle = handle;
    }
}
