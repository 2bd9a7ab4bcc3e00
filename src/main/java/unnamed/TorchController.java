/*
 * Sets up torch state for a camera control. The constructor detects flash support and adjustable
 * torch strength, starts the torch state at 0 and the strength at the default, and registers a
 * result listener that updates this controller.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

public final class TorchController {
    public boolean active;
    public CallbackToFutureAdapter.Completer enableCompleter;
    public boolean targetEnabled;
    public final CaptureControl cameraControl;
    public final int defaultStrength;
    public final LiveValue torchState;
    public final LiveValue torchStrength;

    public TorchController(CaptureControl captureControl, CameraInfoWrapper info, CallbackExecutor callbackExecutor) {
        this.cameraControl = captureControl;
        boolean strengthSupported = false;
        boolean hasFlash = CommonUtils.checkCondition(new CallFactory(info, 1));
        // Strength control is only checked on API 35 and above; on older devices it stays
        // unsupported.
        if (info.supportsTorchStrength() && Build.VERSION.SDK_INT >= 35) {
            Integer maxLevel = (info.supportsTorchStrength() && Build.VERSION.SDK_INT >= 35)
                    ? (Integer) info.get(CameraCharacteristics.FLASH_TORCH_STRENGTH_MAX_LEVEL)
                    : null;
            // A missing max level counts as 1, so it is unsupported; a max level of 5, for
            // example, gives 5 > 1 and counts as supported.
            strengthSupported = (maxLevel == null ? 1 : maxLevel.intValue()) > 1;
        }
        // Without a flash or strength support, the default strength is 0.
        this.defaultStrength = (hasFlash && strengthSupported) ? info.getDefaultTorchStrength() : 0;
        this.torchState = new LiveValue(Integer.valueOf(0));
        this.torchStrength = new LiveValue(Integer.valueOf(this.defaultStrength));
        captureControl.addResultListener(new TorchStateListener(this));
    }
}
