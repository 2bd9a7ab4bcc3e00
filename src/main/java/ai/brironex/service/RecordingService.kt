/*
 * Keeps a foreground service alive during a recording and owns its ongoing status notification.
 * Other components send action intents to onStartCommand carrying the session id, title, elapsed
 * time, paused and finalizing state. onStartCommand copies that state into fields and republishes
 * the notification. While the recording is running and not finalizing, a RecordingTimerTask is
 * posted on the main handler with a one-second delay. Pause toggles and phone-audio capture go
 * through the workspace's RecordingController, and capture switches the service to the
 * media-projection foreground type. The companion exposes isRunning, a shared playback channel and
 * a main-thread toast helper.
 */
package ai.brironex.service

import ai.brironex.MainActivity
import ai.brironex.R
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcelable
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import java.util.Locale
import unnamed.AndroidUtils
import unnamed.AppConfig
import unnamed.AudioEncoderState
import unnamed.ImportSession
import unnamed.InstanceCache
import unnamed.Logger4
import unnamed.PlaybackStatus
import unnamed.RecordingController
import unnamed.RecordingFinalizer
import unnamed.RecordingMode
import unnamed.RecordingTimerTask
import unnamed.ScreenStateReceiver
import unnamed.TranscriptLanguage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class RecordingService : Service() {

    companion object {
        /**
         * This channel is shared by every instance, and playbackFeedback reads from this same
         * channel.
         */
        @JvmField
        val playbackMessages = Channel<Any>(Channel.BUFFERED)
        /**
         * Within this class this is only ever reset to false, after each START_PLAYBACK request is
         * handled, whatever its outcome.
         */
        @JvmField
        var isPlaybackStartPending = false
        val playbackFeedback: Flow<Any> = playbackMessages.receiveAsFlow()

        /**
         * Set in onCreate and cleared in onDestroy; refreshForegroundNotification does nothing
         * while it is false.
         */
        @JvmField
        @Volatile
        var isRunning: Boolean = false

        /**
         * Posting to the main looper lets callers on any thread show the toast; shortDuration
         * picks LENGTH_SHORT, otherwise LENGTH_LONG.
         */
        fun showRecordingAlert(context: Context, messageRes: Int, shortDuration: Boolean) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    context,
                    messageRes,
                    if (shortDuration) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Set only from the MARK_FINALIZING extra, and its text outranks every other notification
     * state.
     */
    private var awaitingFinishChoice: Boolean = false
    /**
     * Starts as microphone; only startPlaybackCapture switches it to media projection, and unknown
     * or null intents reset it.
     */
    private var foregroundType: Int = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
    @JvmField
    var isFinalizing: Boolean = false
    @JvmField
    var isPaused: Boolean = false
    /**
     * Records whether startForeground has run with the current foregroundType; each change of type
     * clears it so the next publish promotes again.
     */
    private var promoted: Boolean = false
    /**
     * Shown as mm:ss; updated from intents, the controller after a toggle, or zero at capture
     * start.
     */
    @JvmField
    var recordingElapsedMs: Long = 0
    private var recordingSessionId: String? = null
    private var recordingTitle: String? = null

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Removed in onDestroy so no tick runs after the service is gone.
     */
    private val notificationTicker = RecordingTimerTask(this)
    private val screenStateReceiver = ScreenStateReceiver(this)

    /**
     * Lazy, so InstanceCache.get runs on first use, after the service has an application context,
     * rather than during construction.
     */
    private val workspace by lazy { createWorkspace() }

    private fun createWorkspace(): ImportSession {
        return InstanceCache.get(applicationContext)
    }

    override fun onCreate() {
        super.onCreate()
        // The channel has to exist before the first startForeground call posts a notification on
        // it.
        createNotificationChannel()
        // Listens for screen-off broadcasts for the whole life of the service; it is unregistered
        // in onDestroy.
        registerReceiver(screenStateReceiver, IntentFilter("android.intent.action.SCREEN_OFF"))
        isRunning = true
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(STOP_FOREGROUND_REMOVE)
        // Any error from unregistering is swallowed so the ticker is still removed and isRunning
        // still cleared.
        try {
            unregisterReceiver(screenStateReceiver)
        } catch (ignored: Throwable) {
        }
        mainHandler.removeCallbacks(notificationTicker)
        isRunning = false
    }

    /**
     * Binding is not supported; the service is driven only by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Every path returns START_NOT_STICKY, so the system doesn't restart the service with a null
     * intent after killing it. UPDATE, MARK_FINALIZING, TOGGLE_PAUSE and unknown actions fall
     * through to republish the notification. START_PLAYBACK and STOP_SESSION return early.
     */
    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            when (intent.action) {
                "ai.brironex.service.RECORDING_UPDATE" -> {
                    // Id and title are overwritten even when their extras are absent, while
                    // missing elapsed or paused extras keep the current values.
                    recordingSessionId = intent.getStringExtra("extra_session_id")
                    recordingTitle = intent.getStringExtra("extra_title")
                    recordingElapsedMs = intent.getLongExtra("extra_elapsed_ms", recordingElapsedMs)
                    isPaused = intent.getBooleanExtra("extra_is_paused", isPaused)
                    isFinalizing = false
                    awaitingFinishChoice = false
                    scheduleNotificationTicker()
                }
                "ai.brironex.service.RECORDING_MARK_FINALIZING" -> {
                    // Finalizing forces isPaused off, and the scheduleNotificationTicker call
                    // below then only cancels the pending tick because isFinalizing is true.
                    recordingSessionId = intent.getStringExtra("extra_session_id")
                    recordingTitle = intent.getStringExtra("extra_title")
                    recordingElapsedMs = intent.getLongExtra("extra_elapsed_ms", recordingElapsedMs)
                    isPaused = false
                    isFinalizing = true
                    awaitingFinishChoice = intent.getBooleanExtra("extra_awaiting_choice", false)
                    scheduleNotificationTicker()
                }
                "ai.brironex.service.RECORDING_TOGGLE_PAUSE" -> {
                    handleTogglePause()
                }
                "ai.brironex.service.RECORDING_START_PLAYBACK" -> {
                    // The finally block clears the pending flag even if startPlaybackCapture
                    // throws.
                    try {
                        startPlaybackCapture(intent, startId)
                    } finally {
                        isPlaybackStartPending = false
                    }
                    return Service.START_NOT_STICKY
                }
                "ai.brironex.service.RECORDING_STOP_SESSION" -> {
                    val requestedSessionId = intent.getStringExtra("extra_session_id")
                    val activeSessionId = recordingSessionId
                    // For example, a stop for session "A" while "B" is active is ignored, so a
                    // late stop from an earlier recording can't end the current one; a blank or
                    // missing id is also ignored.
                    if (
                        requestedSessionId.isNullOrBlank() ||
                        requestedSessionId != activeSessionId
                    ) {
                        Logger4.i("Ignoring stale recording service stop, requested=$requestedSessionId, active=$activeSessionId")
                        return Service.START_NOT_STICKY
                    }
                    Logger4.i("Stopping recording service for completed sessionId=$requestedSessionId")
                    // stopSelf(startId) only stops the service if no newer start request has
                    // arrived since this one.
                    stopSelf(startId)
                    return Service.START_NOT_STICKY
                }
                else -> {
                    // Any other action, including none, returns to microphone type and clears
                    // promoted, so the publish below calls startForeground.
                    foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    promoted = false
                }
            }
        } else {
            foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            promoted = false
        }
        publishRecordingNotification()
        return Service.START_NOT_STICKY
    }

    /**
     * Passed by reference to RecordingFinalizer.finishSession; it turns each status into a short
     * toast.
     */
    private fun onPlaybackStateChanged(session: AppConfig, status: PlaybackStatus) {
        showRecordingAlert(
            context = applicationContext,
            messageRes = when (status) {
                PlaybackStatus.Started -> R.string.recording_mobile_audio_started
                PlaybackStatus.Stopped -> R.string.recording_mobile_audio_stopped
                is PlaybackStatus.Paused -> R.string.recording_mobile_audio_paused
            },
            shortDuration = true
        )
    }

    private fun createNotification(): Notification {
        val clickIntent = Intent(this, MainActivity::class.java)
        val contentIntent = PendingIntent.getActivity(
            this, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Negative values show as 00:00. For example, 125000 ms is 125 s, which gives "02:05".
        // Minutes are not capped at 59, so 3725000 ms gives "62:05". Locale.US keeps the digits
        // ASCII.
        var validated = recordingElapsedMs
        if (validated < 0) validated = 0
        
        // Checked in this order: awaiting a choice, finalizing, paused, running; only the last two
        // include the time.
        val notificationText = when {
            awaitingFinishChoice -> AndroidUtils.createLocalizedContext(this).getString(R.string.recording_finish_waiting_notification)
            isFinalizing -> AndroidUtils.createLocalizedContext(this).getString(R.string.recording_finishing_notification)
            isPaused -> {
                val text2 = AndroidUtils.createLocalizedContext(this).getString(R.string.recording_paused_notification, String.format(Locale.US, "%02d:%02d", (validated / 1000L) / 60L, (validated / 1000L) % 60L))
                text2
            }
            else -> {
                val text3 = AndroidUtils.createLocalizedContext(this).getString(R.string.recording_in_progress_notification, String.format(Locale.US, "%02d:%02d", (validated / 1000L) / 60L, (validated / 1000L) % 60L))
                text3
            }
        }

        // This simpler build becomes the public version shown on a secure lock screen, with the
        // same text.
        val builder = NotificationCompat.Builder(this, "recording_status_channel_v3")
            .setContentTitle(notificationText)
            .setSmallIcon(R.drawable.brironex_android_notification_icon)
            .setContentIntent(contentIntent)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
        val content = builder.build()

        // setOnlyAlertOnce keeps the once-per-second updates from alerting again.
        val builder2 = NotificationCompat.Builder(this, "recording_status_channel_v3")
            .setContentTitle(notificationText)
            .setSmallIcon(R.drawable.brironex_android_notification_icon)
            .setContentIntent(contentIntent)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setShowWhen(false)
            .setPublicVersion(content)
            .setOnlyAlertOnce(true)
            .setOngoing(true)

        // No pause action is offered while finalizing; otherwise the icon and label name the
        // action a tap will perform.
        if (!isFinalizing) {
            val pauseResId = if (isPaused) R.drawable.ic_recording_resume_24dp else R.drawable.ic_recording_pause_24dp
            val pauseTitleId = if (isPaused) R.string.action_resume else R.string.action_pause
            
            val actionIcon = pauseResId
            val actionTitle = AndroidUtils.createLocalizedContext(this).getString(pauseTitleId)
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, which delivers
            // TOGGLE_PAUSE back to onStartCommand.
            val pendingIntent = servicePendingIntent("ai.brironex.service.RECORDING_TOGGLE_PAUSE", 1)
            
            val compatAction = NotificationCompat.Action(actionIcon, actionTitle, pendingIntent)
            builder2.addAction(compatAction)
        }

        return builder2.build()
    }

    private fun createNotificationChannel() {
        // Channels only exist from Android O. IMPORTANCE_LOW and a null sound keep the status
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = AndroidUtils.createLocalizedContext(this).getString(R.string.recording_notification_channel_name)
            val channel = NotificationChannel("recording_status_channel_v3", channelName, NotificationManager.IMPORTANCE_LOW)
            channel.description = AndroidUtils.createLocalizedContext(this).getString(R.string.recording_notification_channel_description)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.setSound(null, null)
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun handleTogglePause() {
        val recordingController = recordingManager()
        // Only ordinal 1 pauses and ordinal 2 resumes; ordinals 0 and 3 return without touching the
        // notification.
        val recordingState = recordingController.stateTracker.value
        when (recordingState.ordinal) {
            0 -> return
            1 -> {
                recordingController.pause()
                isPaused = true
            }
            2 -> {
                recordingController.resume()
                isPaused = false
            }
            3 -> return
            else -> throw NoWhenBranchMatchedException()
        }
        // Elapsed time is re-read from the controller so the notification matches the recorder
        // after the toggle; the value must be a Number.
        val currentElapsed = recordingController.elapsedTracker.value as Number
        recordingElapsedMs = currentElapsed.toLong()
        // After a pause this call only cancels the pending tick; after a resume it starts ticking
        // again.
        scheduleNotificationTicker()
        Logger4.i("Recording notification action toggled pause, isPaused=$isPaused")
    }

    fun publishRecordingNotification() {
        val notification = createNotification()
        // Both branches use id 1001, so notify replaces the foreground notification in place. The
        // microphone type always goes through startForeground.
        val serviceType = foregroundType
        // 投屏录制已在前台时只更新通知
        if (serviceType == 32 && promoted) {
            val manager = getSystemService(NotificationManager::class.java)!!
            manager.notify(1001, notification)
        } else {
            ServiceCompat.startForeground(this, 1001, notification, serviceType)
            promoted = true
        }
    }

    private fun recordingManager(): RecordingController {
        // The controller is looked up on each call from the lazily created workspace rather than
        // cached in a field.
        return RecordingController.getOrCreateInstance(workspace.context, workspace.scope)
    }

    /**
     * Skipped after onDestroy or while finalizing; reason is only logged.
     */
    fun refreshForegroundNotification(reason: String?) {
        if (!isRunning || isFinalizing) return
        publishRecordingNotification()
        Logger4.d("Recording notification refreshed, reason=$reason")
    }

    private fun scheduleNotificationTicker() {
        // Removing first keeps at most one tick pending, and nothing is posted while paused or
        // finalizing.
        mainHandler.removeCallbacks(notificationTicker)
        if (isPaused || isFinalizing) return
        mainHandler.postDelayed(notificationTicker, 1000L)
    }

    private fun servicePendingIntent(action: String, requestCode: Int): PendingIntent {
        val intent = Intent(this, RecordingService::class.java).apply { this.action = action }
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * This exits early if the controller is already recording. Missing consent, an unknown
     * language code, an API level below 29 or a failed start all end in the failure toast.
     */
    @Suppress("DEPRECATION")
    private fun startPlaybackCapture(intent: Intent, startId: Int) {
        val recordingController = recordingManager()
        if (recordingController.isRecording()) return

        val sdkVersion = Build.VERSION.SDK_INT
        // From SDK 34 the typed overload is used; before that, a parcelable that isn't an Intent
        // becomes null.
        val projectionConsentData = if (sdkVersion >= 34) {
            intent.getParcelableExtra("extra_projection_consent", Intent::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("extra_projection_consent") as? Intent
        }
        val languageCode = intent.getStringExtra("extra_language")
        // An unknown or missing language code yields null, which sends the request to the failure
        // path.
        val sessionType = TranscriptLanguage.findByCodeOrNull(languageCode)

        if (sdkVersion >= 29 && projectionConsentData != null && sessionType != null) {
            val result = runCatching {
                // The service is re-promoted as media projection before getMediaProjection is
                // called, because recent Android versions require that foreground type to be
                // active when the projection is obtained.
                foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                promoted = false
                publishRecordingNotification()

                val projectionManager = getSystemService(MediaProjectionManager::class.java)!!
                // A null projection throws inside runCatching and is logged below as a failed
                // start.
                val mediaProjection = checkNotNull(projectionManager.getMediaProjection(-1, projectionConsentData))

                // Recording is checked again because it may have started since the first check;
                // the result is then false.
                if (recordingController.isRecording()) {
                    mediaProjection.stop()
                    false // 已在录音时释放这次的投屏授权
                } else {
                    // The capture holds the projection and a listener that runs onWorkspaceReady
                    // while the controller still records through this capture; startRecording's Boolean becomes the result.
                    recordingController.playbackCapture = AudioEncoderState(mediaProjection) { state -> if (recordingController.playbackCapture === state) onWorkspaceReady() }
                    recordingController.startRecording(sessionType, RecordingMode.PHONE_AUDIO, emptyList(), null)
                }
            }

            val exception = result.exceptionOrNull()
            if (exception != null) {
                Logger4.w(exception, "Playback capture start failed")
            }
            
            // An exception counts as false through getOrDefault, the same as a refused start.
            if (result.getOrDefault(false)) {
                // After a successful start the service adopts the new session's id and title and
                // restarts the clock at zero.
                val activeSession = recordingController.currentSession()
                if (activeSession != null) {
                    recordingSessionId = activeSession.sessionId
                    recordingTitle = activeSession.title
                    recordingElapsedMs = 0L
                    isPaused = false
                    isFinalizing = false
                    awaitingFinishChoice = false
                    scheduleNotificationTicker()
                    publishRecordingNotification()
                    return
                }
                // This throws out of onStartCommand; the finally block there still clears
                // isPlaybackStartPending.
                throw IllegalStateException("Required value was null.")
            }
        }

        showRecordingAlert(applicationContext, R.string.recording_mobile_audio_start_failed, false)
        // The service stops only when it has no session; an existing recording keeps its
        // notification. The type may remain media projection.
        if (recordingSessionId == null) {
            stopSelf(startId)
        }
    }

    /**
     * Finishes the workspace's session, reporting each playback status change through
     * onPlaybackStateChanged.
     */
    private fun onWorkspaceReady() {
        RecordingFinalizer.finishSession(workspace, {}, null, ::onPlaybackStateChanged)
    }
}
