/*
 * An UnsatisfiedLinkError subtype that only passes its message to the parent.
 */
package unnamed;

public final class NativeLinkError extends UnsatisfiedLinkError {
    public NativeLinkError(String message) {
        super(message);
    }
}
