/*
 * Callback given an UnsatisfiedLinkError together with the load attempts made, and returning a
 * boolean decision.
 */
package unnamed;

import com.facebook.soloader.SoSource;

public interface NativeLoadErrorHandler {
    boolean handleLinkError(UnsatisfiedLinkError linkFailure, SoSource[] attempts);
}
