/*
 * Three recorder failure kinds: input died, write failed, write stalled.
 */
package unnamed;

public enum RecorderFailure {
    AudioInputDied,
    WriteFailed,
    WriteStalled
}
