/*
 * Mutable holder pairing a SessionConfig with an AppUtils value. Both fields start as null.
 */
package unnamed;

public final class SessionPair {
    public SessionConfig config;
    public AppUtils details;
}
