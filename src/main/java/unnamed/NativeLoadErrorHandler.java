/*
 * Callback given an UnsatisfiedLinkError together with the load attempts made, and returning a
 * boolean decision.
 */
package unnamed;

public interface NativeLoadErrorHandler {
    boolean handleLinkError(UnsatisfiedLinkError linkFailure, LoadAttempt[] attempts);
}
