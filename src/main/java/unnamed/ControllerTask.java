/*
 * Runnable that carries one of several deferred operations, chosen by taskType, with up to six
 * untyped arguments. Types 0 to 2 apply a use-case change to a CameraController. Each logs the
 * change, stores the new settings, capture request, resolution and list in the camera's
 * attach-state tracker, then updates the capture session config. Type 0 also resets the session
 * and may reopen it, and type 2 first makes sure an attach entry exists and marks it active. Any
 * other type links an output edge on a RequestBuilder.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ControllerTask implements Runnable {
    /**
     * The argument fields are cast according to this value in run, so a caller must pass objects
     * of the matching types or the cast throws ClassCastException.
     */
    public final int taskType;
    public final Object controller;
    public final Object useCaseId;
    public final Object config;
    public final Object session;
    public final Object settings;
    public final Object useCases;

    public ControllerTask(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, int i) {
        this.taskType = i;
        this.controller = obj;
        this.useCaseId = obj2;
        this.config = obj3;
        this.session = obj4;
        this.settings = obj5;
        this.useCases = obj6;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                CameraController camera = (CameraController) controller;
                String useCaseName = (String) useCaseId;
                SessionSettings sessionSettings = (SessionSettings) config;
                CaptureRequestHolder captureRequestHolder = (CaptureRequestHolder) session;
                ResolutionInfo resolutionInfo = (ResolutionInfo) settings;
                List list = (List) useCases;
                StringBuilder sb = new StringBuilder("Use case ");
                sb.append(useCaseName);
                sb.append(" RESET");
                camera.debugLog(sb.toString(), null);
                // A reset replaces the stored use case before the session is reset, its capture
                // config refreshed and the session config updated, in that order.
                camera.attachState.updateUseCase(useCaseName, sessionSettings, captureRequestHolder, resolutionInfo, list);
                camera.resetCaptureSession();
                camera.refreshCaptureConfig();
                camera.updateCaptureSessionConfig();
                // A capture session is reopened right away only when state equals 10; in any other
                // state the method returns after the config update.
                if (camera.state == 10) {
                    camera.openCaptureSession();
                    return;
                }
                return;
            }
            case 1: {
                CameraController camera2 = (CameraController) controller;
                String useCaseName2 = (String) useCaseId;
                SessionSettings sessionSettings2 = (SessionSettings) config;
                CaptureRequestHolder captureRequestHolder2 = (CaptureRequestHolder) session;
                ResolutionInfo resolutionInfo2 = (ResolutionInfo) settings;
                List list2 = (List) useCases;
                StringBuilder sb2 = new StringBuilder("Use case ");
                sb2.append(useCaseName2);
                sb2.append(" UPDATED");
                camera2.debugLog(sb2.toString(), null);
                // An update touches only the stored use case and the session config, without
                // resetting the session.
                camera2.attachState.updateUseCase(useCaseName2, sessionSettings2, captureRequestHolder2, resolutionInfo2, list2);
                camera2.updateCaptureSessionConfig();
                return;
            }
            case 2: {
                CameraController camera3 = (CameraController) controller;
                String useCaseName3 = (String) useCaseId;
                SessionSettings sessionSettings3 = (SessionSettings) config;
                CaptureRequestHolder captureRequestHolder3 = (CaptureRequestHolder) session;
                ResolutionInfo resolutionInfo3 = (ResolutionInfo) settings;
                List list3 = (List) useCases;
                StringBuilder sb3 = new StringBuilder("Use case ");
                sb3.append(useCaseName3);
                sb3.append(" ACTIVE");
                camera3.debugLog(sb3.toString(), null);
                AttachStateTracker attachState = camera3.attachState;
                LinkedHashMap linkedHashMap = (LinkedHashMap) attachState.attachInfoMap;
                UseCaseAttachInfo i = (UseCaseAttachInfo) linkedHashMap.get(useCaseName3);
                // A use case with no entry gets one built from the same arguments, stored under
                // its name, so the active flag always has an entry to land on.
                if (i == null) {
                    i = new UseCaseAttachInfo(sessionSettings3, captureRequestHolder3, resolutionInfo3, list3);
                    linkedHashMap.put(useCaseName3, i);
                }
                i.active = true;
                // The stored values are still refreshed afterwards, so an existing entry also
                // receives the new settings.
                attachState.updateUseCase(useCaseName3, sessionSettings3, captureRequestHolder3, resolutionInfo3, list3);
                camera3.updateCaptureSessionConfig();
                return;
            }
            // Here the same fields are read as two Worker2s, two OutputTargets and a Map.Entry.
            default:
                ((RequestBuilder) controller).linkOutputEdge((Worker2) useCaseId, (Worker2) config,
                        (OutputTarget) session, (OutputTarget) settings, (Map.Entry) useCases);
        }
    }
}
