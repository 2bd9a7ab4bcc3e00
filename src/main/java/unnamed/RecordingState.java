/*
 * Four recording states; declaration order fixes each ordinal.
 */
package unnamed;

public enum RecordingState {
    IDLE,
    RECORDING,
    PAUSED,
    FINALIZING
}
