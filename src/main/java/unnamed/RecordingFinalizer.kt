/*
 * Ends a workspace's recording from outside the screens, as when the phone-audio projection stops:
 * the controller closes the session (its manifest stays FINALIZING for saving), the capture is
 * dropped, the stop is reported with the session it ended, and onFinished runs last.
 */
package unnamed

object RecordingFinalizer {
    fun finishSession(
        workspace: ImportSession,
        onFinished: () -> Unit,
        noteText: String?,
        onStatus: (AppConfig, PlaybackStatus) -> Unit
    ) {
        val controller = RecordingController.getOrCreateInstance(workspace.context, workspace.scope)
        val session = controller.stop() ?: return
        controller.playbackCapture = null
        onStatus(AppConfig(session.sessionId, session.title, null, noteText), PlaybackStatus.Stopped)
        onFinished()
    }
}
