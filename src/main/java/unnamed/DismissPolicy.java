/*
 * Three dismiss policies: allow, prevent when empty, or always prevent.
 */
package unnamed;

public enum DismissPolicy {
    ALLOW,
    PREVENT_WHEN_EMPTY,
    PREVENT
}
