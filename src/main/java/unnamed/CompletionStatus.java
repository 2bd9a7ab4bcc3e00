/*
 * The stored state of a recording session in its manifest (written by name). Sessions in
 * COMPLETED or OPTIMIZATION_PENDING are not stale; the others are looked at for leftover audio.
 */
package unnamed;

public enum CompletionStatus {
    RECORDING,
    PAUSED,
    COMPLETED,
    FINALIZING,
    RECOVERED,
    OPTIMIZATION_PENDING
}
