/*
 * Distinguishes the three kinds of auth event this code reports.
 */
package unnamed;

public enum AuthEvent {
    LOAD,
    CHANGED,
    REAUTH
}
