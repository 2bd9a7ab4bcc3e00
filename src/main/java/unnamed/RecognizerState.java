/*
 * Five recognizer states; their declaration order fixes each ordinal.
 */
package unnamed;

public enum RecognizerState {
    CHECKING,
    LISTENING,
    FINISHED,
    UNAVAILABLE,
    INTERRUPTED
}
