/*
 * Hosts the app's main screen and ties navigation, capture actions, desktop-device state and
 * account-bound dialogs to the signed-in account. The desktop binding is read from the status JSON
 * of chatHubService, and confirmedDesktopId feeds the chat query target, capture upload targets
 * and meeting note sync through lambdas, so each use sees the current binding. The cached desktop
 * devices and status belong to one account, recorded in cachedDesktopDevicesOwnerAuid, and are
 * reset together when that account changes. The recording-finish and unbind flows recheck
 * lifecycle and account state before acting, because their dialogs can outlive the state they were
 * opened for.
 */
package ai.brironex

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.databinding.ActivityMainBinding
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.AccountConfig
import unnamed.Analytics
import unnamed.AppStateHolder
import unnamed.BaseActivity
import unnamed.ChatQueryController
import unnamed.CoremioEntryStore
import unnamed.DesktopDevice
import unnamed.DesktopScrollVisibilityController
import unnamed.DesktopStatus
import unnamed.DiagnosticsUploader
import unnamed.LocaleHelper
import unnamed.Logger
import unnamed.MeetingNoteSync
import unnamed.MessageDialog
import unnamed.NavigationCapture
import unnamed.NavigationDelegate
import unnamed.NavigationDestination
import unnamed.NoteEditorHost
import unnamed.PlatformConfigParser
import unnamed.RecordingFinish
import unnamed.RecordingPageFragment
import unnamed.RemoteAccess
import unnamed.SessionStateResult
import unnamed.ShareFileInfo
import unnamed.TokenManager
import unnamed.WebPageView

class MainActivity : BaseActivity() {
    lateinit var binding: ActivityMainBinding
    val navigation by lazy { NavigationDelegate(this) }
    /**
     * Backed by the private shared preferences file "coremio-entry"; being lazy, it is created on
     * first use, after the activity has a context.
     */
    private val coremioStore by lazy {
        CoremioEntryStore(getSharedPreferences("coremio-entry", Context.MODE_PRIVATE))
    }
    private val coremioQuery by lazy {
        // The target is passed as a lambda rather than a value, so every query reads
        // coremioTargetNow() at that moment and follows account or binding changes.
        ChatQueryController(coremioStore, lifecycleScope) { coremioTargetNow() }
    }
    val desktopScrollVisibility by lazy {
        // Threshold is 24dp converted to pixels and truncated; for example a density of 2.75 gives
        // 66 pixels.
        DesktopScrollVisibilityController((24f * resources.displayMetrics.density).toInt())
    }
    val noteSyncService by lazy { NoteSyncService(this) }
    val diagnosticsRepository by lazy { DiagnosticsUploader(applicationContext) }
    val chatHubService by lazy { AppStateHolder.getCacheInstance(applicationContext) }
    /**
     * Reads binding when first accessed, so it must not be touched before binding is assigned.
     */
    private val destinationButtons by lazy {
        mapOf(
            NavigationDestination.CHAT to binding.btnHomeChat,
            NavigationDestination.COREMIO to binding.tabCoremio,
            NavigationDestination.WORKSPACE to binding.tabWorkspace,
            NavigationDestination.RECORD to binding.tabRecord,
            NavigationDestination.KNOWLEDGE to binding.tabKnowledge
        )
    }
    /**
     * confirmedDesktopId is evaluated on each call, so meeting sync follows binding changes
     * without being recreated.
     */
    val desktopMeetings by lazy { MeetingNoteSync { confirmedDesktopId() } }
    private var visibleEditor: RecordingPageFragment? = null

    var recordingFinish: RecordingFinish? = null
    private var deviceManagementDialog: MessageDialog? = null
    var cachedDesktopDevices: List<DesktopDevice>? = null
    /**
     * Records which account the cached devices belong to; null means nothing is cached.
     */
    var cachedDesktopDevicesOwnerAuid: String? = null
    var cachedBoundDesktopDeviceId: String? = ""
    var desktopStatus = DesktopStatus()
    var desktopStatusKnown = false
    var desktopStatusFailed = false
    private var presentDevicesAfterRefresh = false
    var personalUnbindInProgress = false

    val remoteAccess: RemoteAccess
        get() = (application as BrironexApp).remoteAccess

    private fun clearDesktopDeviceCacheIfAccountChanged() {
        // A null owner skips clearing; a non-null owner with a signed-out user (currentAuid null)
        // counts as an account change.
        if (cachedDesktopDevicesOwnerAuid != null && cachedDesktopDevicesOwnerAuid != currentAuid()) {
            clearDesktopDeviceCache(dismissDialog = true)
        }
    }

    private fun clearDesktopDeviceCache(dismissDialog: Boolean = false) {
        presentDevicesAfterRefresh = false
        desktopStatus = DesktopStatus()
        desktopStatusKnown = false
        desktopStatusFailed = false
        // Status fields are reset before the redraw, so the view shows the unknown state rather
        // than the previous account's status.
        renderDesktopStatus()
        cachedDesktopDevices = null
        cachedBoundDesktopDeviceId = ""
        cachedDesktopDevicesOwnerAuid = null
        if (dismissDialog) {
            deviceManagementDialog?.dismiss()
        }
    }

    private fun buildSharedFileTitle(fileInfo: ShareFileInfo, extension: String, mimeType: String): String {
        // Falls back to a string resource when the display name is blank.
        return fileInfo.displayName.takeIf { it.isNotBlank() } ?: getString(R.string.import_audio_source_type)
    }

    private fun buildSharedTextTitle(intent: Intent, text: String): String {
        // Without an explicit title, derive one from the text with markup and links removed
        val title = intent.getStringExtra(Intent.EXTRA_TITLE)?.takeIf { it.isNotBlank() }
            ?: text.replace(Regex("<[^>]+>"), " ")
                .replace(Regex("https?://\\S+"), " ")
                .replace(Regex("\\s+"), " ")
                .trim()
        return sanitizeSharedTitle(title).takeIf { it.isNotBlank() } ?: getString(2131755741)
    }

    private fun buildFallbackShareFileInfo(uri: Uri): ShareFileInfo {
        // The last segment can still contain '/' or ':'; "document/image:42" becomes "image:42"
        // and then "42".
        val displayName = uri.lastPathSegment
            ?.substringAfterLast('/')
            ?.substringAfterLast(':')
            ?.takeIf { it.isNotBlank() }
        val mimeType = contentResolver.getType(uri)
        val extension = mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        // Without a usable name, a timestamp-based name is built, with the MIME-derived extension
        // when there is one.
        val resolvedDisplayName = displayName
            ?: if (extension != null && extension.isNotBlank()) {
                "shared-${System.currentTimeMillis()}.$extension"
            } else {
                "shared-${System.currentTimeMillis()}"
            }
        // Requiring dotIndex > 0 treats a leading-dot name such as ".env" as having no extension,
        // so the MIME-derived extension is used; "report.final.pdf" splits into "report.final" and
        // "pdf".
        val dotIndex = resolvedDisplayName.lastIndexOf('.')
        val baseName = if (dotIndex > 0) resolvedDisplayName.substring(0, dotIndex) else resolvedDisplayName
        val fileExtension = if (dotIndex > 0) resolvedDisplayName.substring(dotIndex + 1) else extension.orEmpty()
        return ShareFileInfo(
            displayName = resolvedDisplayName,
            baseName = baseName,
            extension = fileExtension
        )
    }

    private fun canOpenCaptureMenu(): Boolean {
        // Blocks opening after state is saved, when fragment transactions would fail, and while
        // the sheet is already showing.
        return !supportFragmentManager.isStateSaved &&
            supportFragmentManager.findFragmentByTag("MoreActionBottomSheet") == null
    }

    private fun deviceDisplayName(device: DesktopDevice): String {
        // An id of "abc123456789" gives "Desktop 456789"; a blank id gives "Desktop device".
        return device.name.ifBlank {
            "Desktop ${device.id.takeLast(6).ifBlank { "device" }}"
        }
    }

    private fun deviceMetadataSubtitle(device: DesktopDevice): String {
        // Blank parts are dropped, so model "Mac" with a blank OS version yields just "Mac".
        return listOf(device.model, device.osVersion)
            .map(String::trim)
            .filter(String::isNotBlank)
            .joinToString(" · ")
    }

    private fun boundDesktop(): String {
        val status = chatHubService.buildStatusDetails()
        // A missing desktop_binding object or field yields an empty string, which
        // confirmedDesktopId turns into null.
        return status.optJSONObject("desktop_binding")?.optString("desktop_device_id").orEmpty()
    }

    private fun entryAccount(): String {
        // Empty when not bound, so the chat entry key carries no account until binding exists.
        return if (isBound()) currentAuid() ?: "" else ""
    }

    /**
     * Shape is "account:desktop", e.g. "u1:d9"; when unbound and without a desktop it is just ":".
     */
    fun coremioTargetNow(): String = entryAccount() + ":" + (confirmedDesktopId() ?: "")

    fun currentAuid(): String? {
        return AccountConfig.getAuid()?.takeIf { it.isNotBlank() }
    }

    private fun currentCaptureTarget(): CaptureUploadTarget? {
        // No signed-in account means no capture target; the desktop id may still be null.
        val account = currentAuid() ?: return null
        return CaptureUploadTarget(account, confirmedDesktopId(), null)
    }

    private fun confirmedDesktopId(): String? = boundDesktop().takeIf { it.isNotBlank() }

    private fun currentUploadFollowup(source: NoteEditorHost): RecordingPageFragment? {
        // The page check uses identity, and every condition must hold, so a paused, replaced or
        // state-saved editor yields null.
        return visibleEditor?.takeIf {
            it.page === source &&
                    it.isResumed &&
                    isCurrentPage(it) &&
                    !supportFragmentManager.isStateSaved &&
                    source.isUploadFollowupActive()
        }
    }

    // Only runs while bound and for the account the target was created for.
    private fun dispatchCapture(
        action: NavigationCapture,
        target: CaptureUploadTarget,
        fromNavigation: Boolean = false
    ) {
        if (!isBound() || target.account != currentAuid()) return
        when (action) {
            NavigationCapture.NEW_NOTE -> openNewNote(fromNavigation)
            NavigationCapture.UPLOAD_IMAGE -> {
                // Analytics is recorded only for image uploads and file selection, before the
                // handler runs.
                Analytics.trackEvent("capture_upload_image", emptyMap())
                handleUploadImage(target, fromNavigation)
            }

            NavigationCapture.TAKE_PHOTO -> {
                if (fromNavigation) {
                    handleCameraCapture(target)
                } else {
                    handleTakePhoto(target)
                }
            }

            NavigationCapture.SELECT_FILES -> {
                Analytics.trackEvent("capture_select_files", emptyMap())
                handleSelectFiles(target, fromNavigation)
            }
        }
    }

    suspend fun chooseRecordingCorrection(): SessionStateResult {
        // Returns SKIP without showing anything unless the activity is at least resumed and not
        // finishing or destroyed.
        if (isFinishing || isDestroyed || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return SessionStateResult.SKIP
        }
        // Suspends until the dialog is dismissed; the result is whatever dialog.result holds at
        // dismissal.
        return suspendCancellableCoroutine { continuation ->
            val onResult: (SessionStateResult) -> Unit = { result ->
                recordingFinish = null
                if (continuation.isActive) continuation.resume(result)
            }
            val dialog = RecordingFinish(this)
            val pageView = WebPageView(
                dialog.context,
                mapOf("view" to "finish", "lang" to LocaleHelper.currentLanguage(this)),
                dialog::receive,
                dialog::showFallback
            )
            dialog.pageView = pageView
            dialog.setBody(dialog.dp(280), pageView)
            dialog.setOnShowListener { dialog.onShown() }
            dialog.setOnDismissListener { onResult(dialog.result) }
            recordingFinish = dialog
            // Dismissal is posted to the UI thread because the cancellation handler can run on any
            // thread.
            continuation.invokeOnCancellation { runOnUiThread { dialog.dismiss() } }
            dialog.show()
        }
    }

    fun confirmPersonalUnbind() {
        val config = AccountConfig.getInstance()
        val currentAccount = config.getActiveAccountConfig()
        // Without stored credentials the flow ends silently.
        val credentials = TokenManager.loadCredentials() ?: return

        // Proceeds only for an account with no userId whose device id matches the stored
        // credentials, in the current workspace, with no unbind already running.
        if (personalUnbindInProgress ||
            currentAccount.userId != null ||
            currentAccount.deviceId != credentials.deviceId ||
            !isWorkspaceCurrent()
        ) {
            return
        }

        // The account and binding must still be the ones the dialogs were opened for
        fun isCurrent(): Boolean {
            if (config.isActive(currentAccount) && isWorkspaceCurrent()) {
                val latest = TokenManager.loadCredentials()
                if (latest != null && latest.sameAs(credentials)) {
                    return true
                }
            }
            return false
        }

        fun unbind(primaryChoice: Boolean) {
            // State is rechecked at click time, and the flag blocks overlapping unbinds; finally
            // resets it even when the call fails or is cancelled.
            if (!personalUnbindInProgress && isCurrent()) {
                personalUnbindInProgress = true
                lifecycleScope.launch {
                    try {
                        remoteAccess.unbindPersonal(credentials, primaryChoice)
                    } finally {
                        personalUnbindInProgress = false
                    }
                }
            }
        }

        Analytics.trackEvent("unbind", emptyMap())
        PlatformConfigParser.showConfirmDialog(
            activity = this,
            title = getString(R.string.brironex_unbind_title),
            message = getString(R.string.brironex_unbind_message),
            positiveLabel = getString(R.string.brironex_unbind_confirm),
            negativeLabel = null,
            positiveAction = {
                if (isCurrent()) {
                    // The second dialog's buttons choose the primaryChoice passed to unbind: true
                    // for positive, false for negative.
                    PlatformConfigParser.showConfirmDialog(
                        activity = this,
                        title = getString(2131755769),
                        message = getString(2131755767),
                        positiveLabel = getString(2131755766),
                        negativeLabel = getString(2131755768),
                        positiveAction = { unbind(true) },
                        negativeAction = { unbind(false) }
                    )
                }
            }
        )
    }

    private suspend fun convertHeicToJpeg(heicUri: Uri): Uri? {
        // Below API 28 this logs and returns null, so no converted image is produced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.w("HEIC decoding requires Android 9+ (API 28), current: ${Build.VERSION.SDK_INT}")
            return null
        }
        return withContext(Dispatchers.IO) {
            // Conversion runs on the IO dispatcher, keeping decoding off the main thread.
            NoteSyncService(this@MainActivity).convertHeicToJpeg(heicUri)
        }
    }

    private fun dp(value: Int): Int {
        // Truncates toward zero; 10 at a density of 1.5 gives 15.
        return (value * resources.displayMetrics.density).toInt()
    }

    private fun exportLogs() {
        // Runs in lifecycleScope, so the export is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            diagnosticsRepository.export()
        }
    }
}
