/*
 * Names the two kinds of capture table: feature combinations and capture sessions.
 */
package unnamed;

public enum CaptureTableKind {
    FEATURE_COMBINATION_TABLE,
    CAPTURE_SESSION_TABLES
}
