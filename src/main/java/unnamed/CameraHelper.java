/*
 * Holds the platform camera service, looked up once from a Context when the helper is built.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraManager;

public final class CameraHelper {
    public final CameraManager cameraManager;

    public CameraHelper(Context context) {
        this.cameraManager = context.getSystemService(CameraManager.class);
    }
}
