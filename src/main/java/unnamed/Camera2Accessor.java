/*
 * Wraps the platform CameraManager held by the base class to read camera characteristics and open
 * cameras. Every CameraAccessException is converted into CameraException, so callers handle one
 * checked type.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

/**
 * Uses the camera2 {@link CameraManager} APIs to inspect and open cameras.
 */
public class Camera2Accessor
    extends CameraAccessorBase {
    public Camera2Accessor(Context context, HandlerRegistry executor) {
        super(context, executor);
    }

    @Override
    public final CameraCharacteristics getCharacteristics(String cameraId) throws CameraException {
        try {
            return ((CameraManager) manager).getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            throw new CameraException(e);
        }
    }

    @Override
    public final void openDevice(
            String cameraId,
            Executor executor,
            CameraDevice.StateCallback callback)
            throws CameraException {
        // The executor overload of openCamera returns before the device opens and delivers device
        // state changes to callback on that executor.
        try {
            ((CameraManager) manager).openCamera(cameraId, executor, callback);
        } catch (CameraAccessException e) {
            throw new CameraException(e);
        }
    }
}
