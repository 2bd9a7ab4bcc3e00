/*
 * Wraps camera failures with an integer reason. A copied CameraAccessException keeps its own
 * reason, an AssertionError from building characteristics gets 10002, and the Do Not Disturb
 * RuntimeException case gets 10001.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CameraException extends Exception {
    public static final Set<Integer> CAMERA_ACCESS_REASONS = Collections.unmodifiableSet(new HashSet(Arrays.asList(4, 5, 1, 2, 3)));
    public final int reason;

    static {
        Collections.unmodifiableSet(new HashSet(Arrays.asList(10001, 10002)));
    }

    public CameraException(String str, AssertionError assertionError) {
        // The message is built from a name, a code and the detail, so the detail "bad key" gives
        // CAMERA_CHARACTERISTICS_CREATION_ERROR (10002): bad key.
        super(String.format("%s (%d): %s", "CAMERA_CHARACTERISTICS_CREATION_ERROR", 10002, str), assertionError);
        this.reason = 10002;
        if (CAMERA_ACCESS_REASONS.contains(10002)) {
            new CameraAccessException(10002, str, assertionError);
        }
    }

    public CameraException(RuntimeException runtimeException) {
        super("Some API 28 devices cannot access the camera when the device is in \"Do Not Disturb\" mode. The camera will not be accessible until \"Do Not Disturb\" mode is disabled.", runtimeException);
        this.reason = 10001;
        if (CAMERA_ACCESS_REASONS.contains(10001)) {
            new CameraAccessException(10001, (String) null, runtimeException);
        }
    }

    public CameraException(CameraAccessException cameraAccessException) {
        // The message and the cause are copied from the wrapped exception; the wrapped exception
        // itself is not kept as the cause.
        super(cameraAccessException.getMessage(), cameraAccessException.getCause());
        this.reason = cameraAccessException.getReason();
    }
}
