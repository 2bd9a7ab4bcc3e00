/*
 * Wraps one deferred callback call as a Runnable. run() casts target and argument according to
 * kind and passes value as the int parameter. Kinds 0 and 1 go to a CameraCallbackDispatcher,
 * kinds 2 and 3 go to camera2 session and device callbacks kept in holder objects, and any other
 * kind calls an IndexedCallback listener.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    // Selects which callback run() forwards to.
    public final int kind;
    public final int value;

    /**
     * The two constructors differ only in parameter order and argument type, and both fill the
     * same four fields.
     */
    public CallbackRunnable(Object obj, AutoCloseable autoCloseable, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.argument = autoCloseable;
        this.value = i;
    }

    public CallbackRunnable(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.argument;
        int i2 = this.value;
        Object obj2 = this.target;
        // A target or argument of the wrong type for its kind is not caught when the object is
        // built; it fails with ClassCastException only when run() executes.
        switch (i) {
            case 0:
                ((CameraCallbackDispatcher) obj2).onCaptureResult(i2, (CaptureResultHolder) obj);
                break;
            case 1:
                ((CameraCallbackDispatcher) obj2).onCaptureFailure(i2, (CaptureFailureHolder) obj);
                break;
            case 2:
                CaptureCallbackHolder captureCallbackHolder = (CaptureCallbackHolder) obj2;
                ((CameraCaptureSession.CaptureCallback) captureCallbackHolder.callback).onCaptureSequenceAborted((CameraCaptureSession) obj, i2);
                break;
            case 3:
                DeviceCallbackHolder deviceCallbackHolder = (DeviceCallbackHolder) obj2;
                ((CameraDevice.StateCallback) deviceCallbackHolder.callback).onError((CameraDevice) obj, i2);
                break;
            default:
                ListenerHolder listenerHolder = (ListenerHolder) obj2;
                ((IndexedCallback) listenerHolder.listener).invoke(i2, obj);
                break;
        }
    }
}
