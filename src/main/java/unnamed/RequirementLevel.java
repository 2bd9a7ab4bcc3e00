/*
 * Four requirement levels, in ordinal order from ALWAYS_OVERRIDE to OPTIONAL.
 */
package unnamed;

public enum RequirementLevel {
    ALWAYS_OVERRIDE,
    HIGH_PRIORITY_REQUIRED,
    REQUIRED,
    OPTIONAL
}
