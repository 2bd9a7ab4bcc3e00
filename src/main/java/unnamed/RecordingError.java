/*
 * Three ways a recording can fail: lost audio input, a failed write or a stalled write.
 */
package unnamed;

public enum RecordingError {
    AudioInputDied,
    WriteFailed,
    WriteStalled
}
