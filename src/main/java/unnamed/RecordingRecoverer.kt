/*
 * Recovers an interrupted recording session: it marks the session finalizing, exports it to one
 * audio file, creates a note from that file, then settles the stored session state. Every outcome
 * callback is wrapped in a step object and run through the shared dispatcher, and each call
 * schedules exactly one of onCompleted or onFailed. A failure at export or at note creation
 * returns early and leaves the session in the finalizing state.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

internal class RecordingRecoverer(
    private val repository: RecordingSessionStore,
    private val exporter: NoteExporter,
    reconnect: NoteRepository,
    private val scope: ExecutionScope,
    private val store: PageCache,
    reconnect2: SuspendTask4,
) {
    private val dispatcher: ContinuationHost = DispatcherHolder.dispatcher
    private val noteCreator: NoteImportTask = NoteImportTask(reconnect, reconnect2, null)
    /**
     * Calls the repository's isRecordingNoteWav suspend function by reference. A null result is
     * allowed and is resolved by the extension fallback.
     */
    private val wavChecker = ReferenceInvoker(2, reconnect, NoteRepository::class.java, "isRecordingNoteWav", "isRecordingNoteWav(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 7)
    private val recoveryStarted: AtomicBoolean = AtomicBoolean(false)

    suspend fun recoverSession(
        manifest: RecordingSession,
        onCompleted: Function1<Any?, Any?>,
        onFailed: Function1<Any?, Any?>,
    ) {
        // The returned manifest, not the one passed in, is what gets exported. It is also the
        // fallback if the session can no longer be found.
        val finalizingManifest = repository.updateState(manifest, SessionState.FINALIZING)
        val recording = exporter.exportSession(finalizingManifest, BitSetNode(2))
        if (recording == null) {
            Logger2.w("Recording recovery export failed, sessionId=" + manifest.sessionId)
            CoroutineLauncher.runWithContext(dispatcher, FailedExportStep(onFailed, manifest, null, 0))
            return
        }
        val outputFile = recording.outputFile
        Logger2.i(
            """
            录音 session 已导出为最终音频文件
            sessionId=${recording.sessionId}
            chunks=${recording.chunks}
            output=${outputFile.absolutePath}
            size=${outputFile.length()}
            """.trimIndent(),
        )
        val note = noteCreator.invoke(recording) as String?
        if (note == null) {
            Logger2.w("Recovered recording note create failed, sessionId=" + recording.sessionId)
            CoroutineLauncher.runWithContext(dispatcher, MultiSuspendLambda(onFailed, recording, null, 19))
            return
        }
        // Falls back to the exported file's extension when the repository cannot tell.
        val isWavNote = wavChecker.invoke(note) as Boolean? ?: recording.outputFile.extension.equals("wav", ignoreCase = true)
        val sessionId = recording.sessionId
        val session = repository.findSession(sessionId) ?: finalizingManifest
        // A WAV note finishes the session outright. Any other format is marked recovered, then the
        // session is checked for closure by id.
        if (isWavNote) {
            repository.finishSession(session)
        } else {
            repository.updateState(session, SessionState.RECOVERED)
            repository.isSessionClosed(sessionId)
        }
        exporter.release(sessionId)
        Logger2.i("Recovered recording note created, sessionId=$sessionId, noteId=$note")
        val step = CompleteRecoveryStep(onCompleted, recording, note, isWavNote, null)
        CoroutineLauncher.runWithContext(dispatcher, step)
    }
}
