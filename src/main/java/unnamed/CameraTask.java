/*
 * A Runnable that carries one boolean and a target, and does one of three things depending on
 * kind. Kind 0 sets a camera control's active flag. On activation it submits a pending
 * session-config update, and on deactivation it fails any pending completer. Kind 1 records
 * whether a camera controller is allowed, and reopens it when the controller is allowed and in
 * state 4 or 5. Kind 2, built by the two-argument constructor, shows a success or error toast on
 * the helper's activity.
 */
package unnamed;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import android.widget.PopupWindow;

public final class CameraTask implements Runnable {
    public final int kind;
    public final boolean flag;
    public final Object target;

    /**
     * Always builds kind 2, where target is a TaggedHelper whose secondary field holds the
     * activity.
     */
    public CameraTask(boolean enabled, TaggedHelper helper) {
        this.kind = 2;
        this.flag = enabled;
        this.target = helper;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ActiveStateControl control = (ActiveStateControl) this.target;
                boolean active = this.flag;
                // Kind 0 acts only on a real change, so posting the same flag twice does nothing
                // the second time.
                if (control.active != active) {
                    control.active = active;
                    if (active) {
                        // An activation with no pending update only records the flag.
                        if (control.updatePending) {
                            SessionConfigController controller = (SessionConfigController) control.controller;
                            controller.getClass();
                            CallbackToFutureAdapter.Completer completer = new CallbackToFutureAdapter.Completer();
                            completer.c = new PendingFuture();
                            // The completer and the future are linked both ways before the work is
                            // submitted, so the dispatched runnable can complete the future
                            // through the completer.
                            WorkContinuationRef future = new WorkContinuationRef(completer);
                            completer.b = future;
                            completer.a = HashUtils.class;
                            try {
                                controller.executor.execute(new DispatchRunnable2(controller, 4, completer));
                                completer.a = "updateSessionConfigAsync";
                            } catch (Exception e) {
                                // If execute throws, for example because the executor rejects the
                                // task, the future fails with that exception instead of the
                                // exception escaping run.
                                future.fail(e);
                            }
                            // The callback is attached to the guarded future and runs on the
                            // control's executor once the future finishes.
                            MathUtils2.guard(future).onComplete(new PostLayoutRunnable(control, 5), (ControlExecutor) control.executor);
                            // Cleared after submission, so a later activation does not submit the
                            // same update again.
                            control.updatePending = false;
                            return;
                        }
                        return;
                    }
                    ControlInactiveException exception = new ControlInactiveException("The camera control has became inactive.");
                    CallbackToFutureAdapter.Completer pendingCompleter = (CallbackToFutureAdapter.Completer) control.pendingCompleter;
                    if (pendingCompleter != null) {
                        // The completer is failed and then cleared, so a waiting caller is
                        // released once and is not failed again on the next deactivation.
                        pendingCompleter.setException(exception);
                        control.pendingCompleter = null;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                CameraController cameraController = (CameraController) this.target;
                boolean allowed = this.flag;
                // The allowed flag is stored even when it is false. A reopen happens only when the
                // controller is allowed and its state is 4 or 5.
                if ((cameraController.allowed = allowed) && (cameraController.state == 4 || cameraController.state == 5)) {
                    cameraController.openIfReady(false);
                    return;
                }
                return;
            default:
                boolean success = this.flag;
                androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) ((TaggedHelper) this.target).secondary;
                // The success flag picks both the string resource and the toast style: success
                // text in a success toast, error text in an error toast.
                if (success) {
                    PopupWindow popupWindow = ToastUtils.currentToast;
                    String string = activity.getString(2131755611);
                    string.getClass();
                    ToastUtils.showSuccessToast(activity, string);
                    return;
                }
                PopupWindow popupWindow2 = ToastUtils.currentToast;
                String string2 = activity.getString(2131755610);
                string2.getClass();
                ToastUtils.showErrorToast(activity, string2);
                return;
        }
    }

    /**
     * Used for kinds 0 and 1. Target is an ActiveStateControl for kind 0 and a CameraController
     * for kind 1.
     */
    public CameraTask(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }
}
