/*
 * Three policies: allow, prevent only when empty, or always prevent.
 */
package unnamed;

public enum PreventionPolicy {
    ALLOW,
    PREVENT_WHEN_EMPTY,
    PREVENT
}
