package ai.brironex.service

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.model.NoteSource
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioRecord
import android.os.Looper
import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.ui.editor.NoteEditorActivity
import java.io.File
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import stubs.server.AppApiServer
import stubs.server.SyncServer
import unnamed.AudioFormat
import unnamed.AuthRepository
import unnamed.ChatHub
import unnamed.CompletionStatus
import unnamed.InstanceCache
import unnamed.QrPayloadParser
import unnamed.RawQrPayload
import unnamed.RecordingController
import unnamed.RecordingMode
import unnamed.RecordingState
import unnamed.SecureStorage
import unnamed.WavFileWriter
import unnamed.noteRow
import unnamed.showTheNoteList
import unnamed.setNetwork
import unnamed.feedMicrophone
import unnamed.signIn
import unnamed.startFromTheSetupSheet
import unnamed.stopAndSaveAs
import unnamed.stop
import unnamed.chooseInTheFinishSheet
import unnamed.waitFor
import unnamed.bindThePhoneToDesktopA
import unnamed.bridgeReply

/**
 * From the main screen: the Record tab's setup sheet starts a meeting
 * recording and RecordingService, the notification's action pauses and resumes it, the bottom
 * bar's stop saves it as a meeting note with smart correction and stops the service; a
 * recording note's row opens its page, which gets its results, its info and its playback, and leads
 * to the chat page for questions about the meeting, which the bound desktop answers from its results
 * (a recording left behind is RecordingOptimizationWorkerTest's); a refused microphone starts nothing, and
 * phone audio waits for the screen-capture consent (which no projection follows on this host).
 */
@RunWith(RobolectricTestRunner::class)
class RecordingJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BrironexApp

    /** The service as the system runs it: each intent the app sent to it, in order, is delivered to one instance. */
    private fun deliverStartedIntents(service: ServiceController<RecordingService>?): ServiceController<RecordingService> {
        var controller = service
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return controller!!
            assertEquals(RecordingService::class.java.name, intent.component!!.className)
            controller = controller?.withIntent(intent) ?: Robolectric.buildService(RecordingService::class.java, intent).create()
            controller.startCommand(0, 1)
        }
    }

    /** Taps the notification's one action: its pending intent is delivered to the service. */
    private fun tapNotificationAction(service: ServiceController<RecordingService>, title: Int) {
        val action = shadowOf(service.get()).lastForegroundNotification.actions.single()
        assertEquals(app.getString(title), action.title.toString())
        assertTrue(shadowOf(action.actionIntent).isServiceIntent)
        service.withIntent(shadowOf(action.actionIntent).savedIntent).startCommand(0, 1)
    }

    /** Signed in, with the microphone fed and allowed: the setup sheet's native form starts a meeting. */
    private fun startAMeetingSignedIn(): MainActivity = startAMeetingOnAScreenSignedIn().get()

    /** The same, on a screen whose controller the test keeps (to hand it an intent or make it again). */
    private fun startAMeetingOnAScreenSignedIn(): ActivityController<MainActivity> {
        feedMicrophone()
        signIn("42")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        screen.get().findViewById<android.view.View>(R.id.tab_record)!!.apply { assertTrue(isShown) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        startFromTheSetupSheet(screen.get())
        return screen
    }

    @Test
    fun recordingFromTheScreenPausesAndResumesFromTheNotificationAndTheStopSavesItWithCorrection() {
        val activity = startAMeetingSignedIn()
        val controller = activity.audioRecorderManager
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        // The foreground start, then the session's update: the notification counts the recording's time.
        val service = deliverStartedIntents(null)
        waitFor { controller.elapsedTracker.value >= 500 }

        tapNotificationAction(service, R.string.action_pause)
        assertEquals(RecordingState.PAUSED, controller.stateTracker.value)
        tapNotificationAction(service, R.string.action_resume)
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        val resumedAt = controller.elapsedTracker.value
        waitFor { controller.elapsedTracker.value >= resumedAt + 500 }

        // The bottom bar's stop asks how to save it; the first choice, smart correction, is taken.
        stopAndSaveAs(activity, 1)
        val dao = InstanceCache.get(app).database().noteDao()
        val saved = { runBlocking { dao.getAllNotes() }.firstOrNull { it.noteSource == NoteSource.MeetingRecording.value } }
        waitFor { saved() != null }
        val note = saved()!!
        assertEquals(true, note.config!!.smartCorrection)
        // The setup's transcript language, which the note's upload sends to the desktop.
        assertEquals(unnamed.TranscriptLanguage.ENGLISH_EUROPEAN.code, note.language)
        // The save's notice: the note sync takes the recording. (The start's restore of the phone's notes may show its own before it.)
        fun notice() = shadowOf(app).latestPopupWindow?.contentView?.findViewById<android.widget.TextView>(R.id.toast_message)?.text?.toString()
        waitFor { notice() == "Recording saved. It will sync to the desktop." }
        assertEquals("Recording saved. It will sync to the desktop.", notice())
        // No AAC encoder on this host: the note keeps the merged WAV and its session waits for the optimisation (marked after the note is saved).
        fun state() = controller.sessionStore.getManifestInProgress(note.noteId)?.state
        waitFor { state() == CompletionStatus.OPTIMIZATION_PENDING }
        assertEquals(CompletionStatus.OPTIMIZATION_PENDING, state())
        // Finalizing, then the stop of this session: the service stops itself.
        waitFor { deliverStartedIntents(service).let { shadowOf(it.get()).isStoppedBySelf } }
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // The choice made, the notification no longer asks for it while the recording is saved.
        assertEquals(app.getString(R.string.recording_finishing_notification),
            shadowOf(service.get()).lastForegroundNotification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun aMeetingStartedWhileTheLastIsSavedKeepsItsBarAndASaveWithNothingRecordingClosesTheNotes() {
        val activity = startAMeetingSignedIn()
        val controller = activity.audioRecorderManager
        waitFor { controller.elapsedTracker.value >= 300 }
        // Meeting A stopped and its choice made, meeting B is started at once: A's save (begun when the sheet's
        // dismissal is handled) ends while B records.
        stopAndSaveAs(activity, 1)
        activity.findViewById<android.view.View>(R.id.tab_record)!!.apply { assertTrue(isShown) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        startFromTheSetupSheet(activity)
        waitFor { controller.savedFilePath.value != null }
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        for (id in listOf(R.id.btn_pause_resume, R.id.btn_stop, R.id.btn_capture_highlights)) assertTrue(activity.findViewById<android.view.View>(id)!!.isShown)

        // B's notes tapped (the keyboard up); B stopped and saved with nothing recording: its save closes the notes input.
        val notes = activity.findViewById<android.widget.EditText>(R.id.recording_notes)!!.apply { assertTrue(isShown) }
        val keyboard = app.getSystemService(android.view.inputmethod.InputMethodManager::class.java)!!
        notes.requestFocus()
        keyboard.showSoftInput(notes, 0)
        val savedA = controller.savedFilePath.value
        stopAndSaveAs(activity, 1)
        waitFor { controller.savedFilePath.value != savedA }
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        assertFalse(notes.hasFocus())
    }

    @Test
    fun theRecordingCapsuleHidesTheBarOfARunningRecordingAndShowsItAgain() {
        val activity = startAMeetingSignedIn()
        fun barShown() = activity.findViewById<android.view.View>(R.id.btn_stop)!!.isShown
        assertTrue(barShown())
        for (shown in listOf(false, true, false)) {
            activity.findViewById<android.view.View>(R.id.recording_capsule)!!.apply { assertTrue(isShown) }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(shown, barShown())
        }
        activity.audioRecorderManager.stop()
    }

    @Test
    fun aRecordingPausedByACallAndResumedAndPausedFromTheBarStaysPausedWhenTheCallEnds() {
        val activity = startAMeetingSignedIn()
        val controller = activity.audioRecorderManager
        waitFor { controller.elapsedTracker.value >= 200 }
        val focus = shadowOf(app.getSystemService(android.media.AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(RecordingState.PAUSED, controller.stateTracker.value)
        // The bar's resume, then its pause: the user's pause.
        repeat(2) { activity.findViewById<android.view.View>(R.id.btn_pause_resume)!!.apply { assertTrue(isShown) }.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(RecordingState.PAUSED, controller.stateTracker.value)
        controller.stop()
    }

    @Test
    fun aMeetingStartedFromTheShortcutWhileTheLastOneAwaitsItsFinishChoiceKeepsItsNotificationAfterThatSave() {
        val screen = startAMeetingOnAScreenSignedIn()
        val activity = screen.get()
        val controller = activity.audioRecorderManager
        var service = deliverStartedIntents(null)
        waitFor { controller.elapsedTracker.value >= 300 }
        val first = controller.currentSession()!!.sessionId
        val sheet = stop(activity)
        // The meeting shortcut, as LauncherShortcutActivity hands it on, opens the setup sheet: the next meeting starts.
        screen.newIntent(Intent("ai.brironex.shortcut.MEETING").setClass(app, MainActivity::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        startFromTheSetupSheet(activity)
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        // The first one's choice is made and it is saved; the service goes on with the running meeting.
        chooseInTheFinishSheet(sheet, 1)
        val dao = InstanceCache.get(app).database().noteDao()
        waitFor { runBlocking { dao.getNoteById(first) } != null && controller.sessionStore.getManifestInProgress(first)?.state == CompletionStatus.OPTIMIZATION_PENDING }
        service = deliverStartedIntents(service)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        tapNotificationAction(service, R.string.action_pause)
        assertEquals(RecordingState.PAUSED, controller.stateTracker.value)
        controller.stop()
    }

    @Test
    // A tall screen: the note list lays out every row at once.
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    fun aMeetingSavedAsTheScreenIsMadeAgainIsListedOnceAsItsNoteAndNotTakenByTheNewScreensRecovery() {
        val screen = startAMeetingOnAScreenSignedIn()
        val controller = screen.get().audioRecorderManager
        waitFor { controller.elapsedTracker.value >= 300 }
        val id = controller.currentSession()!!.sessionId
        // The choice made, the phone is turned: the new screen's recovery starts while the meeting is saved.
        stopAndSaveAs(screen.get(), 1)
        screen.recreate()
        val dao = InstanceCache.get(app).database().noteDao()
        fun note() = runBlocking { dao.getNoteById(id) }
        waitFor { note() != null && controller.mutex.owners.isEmpty() && controller.sessionStore.getManifestInProgress(id)?.state == CompletionStatus.OPTIMIZATION_PENDING }
        assertEquals(true, note()!!.config!!.smartCorrection)
        showTheNoteList(screen.get())
        val list = screen.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_notes)!!
        val rows = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as unnamed.NoteCardViewHolder }
            .filter { it.binding.tvTitle.text.toString() == note()!!.title }
        assertTrue(rows.none { it.binding.tvSyncStatus.text.toString() == app.getString(R.string.sync_status_failed) })
        // The save's result reaches the list the new screen shows: the meeting is listed once, as its note.
        assertEquals(listOf(id), rows.map { it.currentItem?.noteId })
    }

    @Test
    fun aMeetingStoppedRightAfterAResumeIsSavedAsItsNote() {
        val activity = startAMeetingSignedIn()
        val controller = activity.audioRecorderManager
        waitFor { controller.elapsedTracker.value >= 300 }
        // The microphone as a device's: a read answers once its buffer is full.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes / 32L)
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (i % 50).toByte()
                return sizeInBytes
            }
        })
        // The bar's pause and resume, then its stop at once, within the resumed chunk's first read.
        repeat(2) { activity.findViewById<android.view.View>(R.id.btn_pause_resume)!!.apply { assertTrue(isShown) }.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        val id = controller.currentSession()!!.sessionId
        stopAndSaveAs(activity, 1)
        val dao = InstanceCache.get(app).database().noteDao()
        waitFor { runBlocking { dao.getNoteById(id) } != null }
        assertEquals(NoteSource.MeetingRecording.value, runBlocking { dao.getNoteById(id) }?.noteSource)
    }

    @Test
    fun aRecordingKilledAfterAPauseAndAResumeIsRecoveredInTheOrderItWasRecorded() {
        val activity = startAMeetingSignedIn()
        val controller = activity.audioRecorderManager
        waitFor { controller.elapsedTracker.value >= 200 }
        // The bottom bar's pause, then its resume: the session's second chunk records.
        repeat(2) { activity.findViewById<android.view.View>(R.id.btn_pause_resume)!!.apply { assertTrue(isShown) }.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        waitFor { controller.elapsedTracker.value >= 400 }
        // The process is killed here: the next start's recovery takes the session as the store left it.
        val left = controller.sessionStore.getStaleSessions().single()
        assertEquals(listOf("chunk_0001.wav", "chunk_0002.wav"), left.chunks.map { (it as unnamed.SessionChunk).fileName })
        controller.stop()
    }

    @Test
    fun aRecordingNoteOpensFromTheListAndItsPageGetsItsResultsInfoPlaybackAndAnswersAboutTheMeeting() {
        val hub = SyncServer.shared().hub
        bindThePhoneToDesktopA(hub)
        val wav = File(app.filesDir, "notes/rec-1/rec-1.wav").apply { parentFile!!.mkdirs() }
        WavFileWriter(wav, AudioFormat(16000, 16, 2, 2, 4096)).apply { open(); writeSamples(32000, ByteArray(32000) { (it % 50).toByte() }); finish() }
        runBlocking {
            InstanceCache.get(app).database().noteDao().insertNote(NoteEntity(noteId = "rec-1", relativePath = "notes/rec-1/rec-1.wav",
                absolutePath = wav.absolutePath, noteType = "Meeting", noteSource = NoteSource.MeetingRecording.value, title = "Standup", modifiedDate = 1, config = NoteConfig(RecordingMode.MEETING)))
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val row = noteRow(activity, "rec-1")
        assertEquals("Standup", row.binding.tvTitle.text.toString())
        row.binding.cardNote.performClick()
        val editor = Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()

        // The page's calls, answered through its callback (a javascript: url carrying the reply).
        fun call(method: String, data: JSONObject, tag: String = data.optString("action")): JSONObject {
            val stub = "cb_$method$tag"
            editor.page.nativeBridge.call(method, JSONObject().put("_dscbstub", stub).put("data", data).toString())
            val escaped = Regex("cb\\('(.*)', true\\)").find(bridgeReply(editor.page.webView, stub))!!.groupValues[1]
            return JSONObject(Regex("\\\\(.)").replace(escaped) { mapOf("n" to "\n", "r" to "\r")[it.groupValues[1]] ?: it.groupValues[1] })
        }
        // Not synced yet: the results are the note's own snapshot.
        val results = call("getCachedRecordingResults", JSONObject().put("upload_id", "rec-1"))
        assertEquals("Standup", results.getJSONObject("data").getJSONObject("snapshot").getJSONObject("main").getString("title"))
        val info = call("recordingAudio", JSONObject().put("action", "info")).getJSONObject("data")
        assertEquals("Standup" to "MEETING", info.getString("title") to info.getString("recordingMode"))
        call("recordingAudio", JSONObject().put("action", "toggle"))
        // No m4a yet (no AAC encoder on this host): the share is refused.
        assertEquals("Could not do this with the recording's audio.", call("recordingAudio", JSONObject().put("action", "share")).getString("message"))
        waitFor { editor.page.mediaController.playbackState().getBoolean("playing") }
        assertEquals(1000, editor.page.mediaController.playbackState().getInt("duration"))
        // Once the network is up the recording syncs; the desktop's results for the stored upload then come from the hub.
        setNetwork(online = true)
        waitFor { SyncServer.shared().upload("rec-1") != null && runBlocking { InstanceCache.get(app).database().noteDao().getNoteById("rec-1")!!.syncDate } == 1L }
        assertEquals("uploaded", call("refreshRecordingResults", JSONObject().put("upload_id", "rec-1")).getJSONObject("data").getString("state"))
        hub.recordingResults["rec-1"] = JSONObject().put("state", "completed").put("updated_at", 5).put("snapshot", JSONObject()
            .put("main", JSONObject().put("title", "Standup: decisions").put("content", "We ship the launch on Friday. Lunch is at noon.")))
        val refreshed = call("refreshRecordingResults", JSONObject().put("upload_id", "rec-1"), "again").getJSONObject("data")
        assertEquals("Standup: decisions", refreshed.getJSONObject("snapshot").getJSONObject("main").getString("title"))

        // Q&A: the page leads to the chat page for its own recording only; there a question names the meeting
        // (ask_scope) and the bound desktop's answer, from the meeting's results, reaches the page through the hub's socket.
        assertEquals(400, call("onNavigate", JSONObject().put("to", "MEETING_QA").put("upload_id", "rec-2"), "other").getInt("code"))
        call("onNavigate", JSONObject().put("to", "MEETING_QA").put("upload_id", "rec-1"))
        val chat = Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        assertEquals("chat" to "rec-1", chat.intent.getStringExtra("extra_entry_route") to chat.intent.getStringExtra("meeting_upload_id"))
        fun events() = shadowOf(chat.page.webView).lastLoadedUrl.orEmpty().substringAfter("\"method\":\"onChatHubEvent\"", "")
        chat.page.nativeBridge.call("chatHubConnect", JSONObject().put("_dscbstub", "cb_connect").put("data", JSONObject()).toString())
        waitFor { "devices.snapshot" in events() }
        val question = JSONObject().put("content", "When is the launch?").put("ask_scope", JSONObject().put("type", "meeting").put("upload_id", "rec-1"))
        chat.page.nativeBridge.call("chatHubSendMessage", JSONObject().put("_dscbstub", "cb_ask").put("data", question).toString())
        waitFor { "response.stream.end" in events() }
        // The page heard the answer's end (its reply to the send came before); the answer's text is kept for the page (the hub's cache of the stream).
        val asked = hub.messages.single { it.has("ask_scope") }
        val kept = ChatHub.Companion.getInstance(app).selectionCache.requests[asked.getString("message_id")]!!
        assertEquals("We ship the launch on Friday.", JSONObject(kept.events.first().text).getString("chunk"))
    }

    @Test
    fun phoneAudioAsksForScreenCaptureConsentARefusalReopensTheSetupAndWithoutAProjectionTheServiceGivesUp() {
        signIn("42")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        // The launcher's phone-audio shortcut (as LauncherShortcutActivity hands it on) opens the setup sheet on that mode.
        val shortcut = Intent("ai.brironex.shortcut.PHONE_AUDIO").setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, shortcut).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun startPhoneAudio(answer: Int, data: Intent?) {
            startFromTheSetupSheet(activity)
            val consent = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(consent.intent, answer, data)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val first = ShadowDialog.getLatestDialog()
        assertEquals("English or another European language", first.findViewById<android.widget.TextView>(R.id.action_language)!!.text.toString())
        startPhoneAudio(Activity.RESULT_CANCELED, null)
        assertTrue(ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing)
        val notice = shadowOf(app).latestPopupWindow.contentView.findViewById<android.widget.TextView>(R.id.toast_message)!!
        assertEquals(app.getString(R.string.audio_permission_required), notice.text.toString())
        assertNull(shadowOf(app).nextStartedService)

        // Consent given: the service is asked to capture; this host gives it no media projection.
        startPhoneAudio(Activity.RESULT_OK, Intent())
        val start = shadowOf(app).nextStartedService
        assertEquals("ai.brironex.service.RECORDING_START_PLAYBACK", start.action)
        val service = Robolectric.buildService(RecordingService::class.java, start).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.recording_mobile_audio_start_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(RecordingService.isPlaybackStartPending)
        assertEquals(RecordingState.IDLE, activity.audioRecorderManager.stateTracker.value)
    }

    @Test
    fun aMicrophoneThatFailsWhileRecordingEndsTheRecordingAndLeavesItForRecovery() {
        var reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                return if (++reads > 30) AudioRecord.ERROR_INVALID_OPERATION else minOf(sizeInBytes, 320)
            }
        })
        signIn("42")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val activity = startFromTheSetupSheet()
        fun notice() = shadowOf(app).latestPopupWindow?.contentView?.findViewById<android.widget.TextView>(R.id.toast_message)?.text?.toString()
        waitFor { notice() == app.getString(R.string.recording_error_runtime) }
        // The Record tab is back for a new recording; what was recorded waits for the next start's recovery.
        waitFor { activity.findViewById<android.view.View>(R.id.tab_record)!!.isShown }
        assertTrue(activity.findViewById<android.view.View>(R.id.tab_record)!!.isShown)
        assertFalse(RecordingController.isSessionRunning)
        assertEquals(CompletionStatus.FINALIZING, activity.audioRecorderManager.sessionStore.getStaleSessions().single().state)
    }

    @Test
    fun aMeetingWhoseMicrophoneFailsAsItResumesIsRecoveredAtTheNextStart() {
        val activity = startAMeetingSignedIn()
        val controller = activity.audioRecorderManager
        waitFor { controller.elapsedTracker.value >= 300 }
        val id = controller.currentSession()!!.sessionId
        fun pauseOrResume() = activity.findViewById<android.view.View>(R.id.btn_pause_resume)!!.apply { assertTrue(isShown) }.performClick()
        pauseOrResume()
        shadowOf(Looper.getMainLooper()).idle()
        // Another app has taken the microphone: the resumed recording's first read fails, which ends it.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean) = AudioRecord.ERROR_INVALID_OPERATION
        })
        pauseOrResume()
        waitFor { !RecordingController.isSessionRunning }
        // The next start's recovery makes the meeting a note.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dao = InstanceCache.get(app).database().noteDao()
        waitFor { runBlocking { dao.getNoteById(id) } != null }
        assertEquals(NoteSource.MeetingRecording.value, runBlocking { dao.getNoteById(id) }?.noteSource)
    }

    @Test
    fun aRefusedMicrophoneStartsNoRecording() {
        val payload = QrPayloadParser.parse(AppApiServer.shared().issueScanToken(291)) as RawQrPayload
        val record = runBlocking { AuthRepository.getInstance().scanCodeLogin(payload.content) }.getOrThrow()
        SecureStorage.getConfig().setLocalAccount(record.accountId, record.region) {}
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = startFromTheSetupSheet()
        // The system's permission screen answers; the microphone stays refused.
        val request = shadowOf(activity).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
        shadowOf(Looper.getMainLooper()).idle()
        val controller = RecordingController.getOrCreateInstance(app, InstanceCache.get(app).scope)
        assertEquals(RecordingState.IDLE, controller.stateTracker.value)
        assertFalse(RecordingController.isSessionRunning)
        assertNull(shadowOf(app).nextStartedService)
    }
}
