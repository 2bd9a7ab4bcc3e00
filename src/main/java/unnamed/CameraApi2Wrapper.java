/*
 * Adapts the camera2 CameraManager to CameraWrapperBase. It turns every CameraAccessException from
 * looking up characteristics or opening a camera into a CameraException.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

public class CameraApi2Wrapper extends CameraWrapperBase {

    @Override
    public final CameraCharacteristics getCameraCharacteristics2(String str) throws CameraException {
        try {
            // manager is inherited and must hold a CameraManager; otherwise the cast throws a
            // ClassCastException, which is not wrapped.
            return ((CameraManager) manager).getCameraCharacteristics(str);
        } catch (CameraAccessException e) {
            throw new CameraException(e);
        }
    }

    @Override
    public final void openCamera2(String str, Executor executor, CameraDevice.StateCallback stateCallback) throws CameraException {
        try {
            ((CameraManager) manager).openCamera(str, executor, stateCallback);
        } catch (CameraAccessException e) {
            throw new CameraException(e);
        }
    }

    public CameraApi2Wrapper(Context context, HandlerRegistry handlerRegistry) {
        super(context, handlerRegistry);
    }
}
