/*
 * Lists the recording failure kinds: start and stop timeouts or failures, runtime errors, server
 * death, and the file-size limit.
 */
package unnamed;

public enum RecordingErrorCode {

    START_TIMEOUT,
    START_FAILED,
    STOP_TIMEOUT,
    STOP_FAILED,
    RUNTIME_ERROR,
    SERVER_DIED,
    MAX_FILESIZE_REACHED
}
