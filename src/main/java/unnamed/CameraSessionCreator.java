/*
 * Creates a camera capture session on the wrapped CameraDevice from the platform
 * SessionConfiguration in a holder. A CameraAccessException is converted into a CameraException,
 * so callers handle one exception type.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

public final class CameraSessionCreator extends PrefsStore {
    public CameraSessionCreator(CameraDevice cameraDevice, CameraCallbacks callbacks) {
        super(cameraDevice, callbacks);
    }

    @Override
    public final void createSession(SessionConfigHolder holder) throws CameraException {
        // The holder's config must unwrap to a SessionConfiguration, and a null result is rejected
        // by getClass(). This createCaptureSession overload exists from API level 28.
        SessionConfiguration sessionConfiguration = (SessionConfiguration) holder.config.unwrap();
        sessionConfiguration.getClass();
        try {
            ((CameraDevice) this.device).createCaptureSession(sessionConfiguration);
        } catch (CameraAccessException e) {
            throw new CameraException(e);
        }
    }
}
