/*
 * The recording setup page's load timeout (DispatchRunnable kind 11, moved here with its lines):
 * posted by RecordingSetupWebView.load, it falls back when the page has not reported ready.
 */
package unnamed;

public final class SetupTimeoutRunnable implements Runnable {
    public final int type;
    public final Object target;

    public SetupTimeoutRunnable(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        RecordingSetupWebView recordingSetupWebView = (RecordingSetupWebView) this.target;
        // The fallback runs only if the page never finished loading and the view was not
        // released first.
        if (!recordingSetupWebView.pageLoaded && !recordingSetupWebView.released) {
            recordingSetupWebView.fallbackAction.invoke();
        }
    }
}
