/*
 * Turns recording-service callbacks into UI feedback on the main thread: toasts, a dialog,
 * notification updates and bottom-bar state. It also gathers URIs from share intents, shows the
 * about dialog, toggles the Coremio navigation tab and runs the desktop device management panel.
 * In the device flow, showDeviceManagement reads cached devices only when they belong to the
 * current account, shows them right away, and then always refreshes. showDeviceManagementDialog
 * builds one SetupPanel or reuses it, then updates its rows in place. The panel, its dialog and
 * the device caches are shared activity state, and the dialog's dismiss listener clears the panel
 * references.
 */
package ai.brironex

import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.service.RecordingService
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.widget.ActionNoticeView
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import unnamed.AppLogger
import unnamed.BaseActivity
import unnamed.ColorResolver
import unnamed.DesktopDevice
import unnamed.DeviceListItem
import unnamed.Dialogs
import unnamed.DrawableHelper
import unnamed.MessageDialog
import unnamed.NavigationDestination
import unnamed.NoticeType
import unnamed.RecordingErrorCode
import unnamed.RecordingInterruption
import unnamed.RecordingState
import unnamed.ResultLauncher
import unnamed.SetupPanel
import unnamed.ToastUtils
import unnamed.ViewUtils

class MainActivity : BaseActivity() {
    lateinit var binding: ActivityMainBinding
    private var bottomBarFragment: BottomBarFragment? = null
    /**
     * These devices are read only while cachedDesktopDevicesOwnerAuid equals currentAuid(), so a
     * list fetched for one account is never shown for another.
     */
    var cachedDesktopDevices: List<DesktopDevice>? = null
    var cachedDesktopDevicesOwnerAuid: String? = null
    /**
     * The dialog and the panel are kept together so repeated renders update one open panel instead
     * of stacking new ones.
     */
    private var deviceManagementDialog: MessageDialog? = null
    private var deviceManagementView: SetupPanel? = null
    private var isRefreshingDesktopDevices = false
    /**
     * The select callback compares against this id, so picking the device that is already bound
     * only dismisses the dialog and does not bind again.
     */
    var cachedBoundDesktopDeviceId: String? = null
    private val bindValueLauncher: ResultLauncher

    /**
     * Stops and saves before showing the dialog, so the recording is already stored when the user
     * sees it. The quantity string is asked for count 3 and formatted with 3. The confirm action
     * does nothing and there is no cancel handler.
     */
    private fun onRecordingAutoStopped() {
        runOnUiThread {
            stopRecordingAndSave()
            val title = getString(2131755653)
            val message = resources.getQuantityString(2131689475, 3, 3)
            val confirmText = getString(2131755510)
            Dialogs.showConfirmDialog(this, title, message, confirmText, onConfirm = {}, onCancel = null)
        }
    }

    /**
     * Messages are chosen by ordinal, so they depend on the declaration order of
     * RecordingErrorCode; reordering that enum would pair errors with the wrong text.
     */
    private fun onRecordingError(error: RecordingErrorCode) {
        runOnUiThread {
            val message = when (error.ordinal) {
                0 -> getString(2131755691)
                1 -> getString(2131755690)
                2 -> getString(2131755694)
                3 -> getString(2131755693)
                4 -> getString(2131755684)
                5 -> getString(2131755687)
                6 -> getString(2131755654)
                else -> throw NoWhenBranchMatchedException()
            }
            ToastUtils.showErrorToast(this, message)
            val ordinal = error.ordinal
            // These errors end the recording, so the service and the bottom bar are reset
            if (ordinal == 0 || ordinal == 1 || ordinal == 4 || ordinal == 5) {
                stopService(Intent(this, RecordingService::class.java))
                bottomBarFragment?.onRecordingStateChanged(RecordingState.IDLE)
            }
        }
    }

    /**
     * The service is not stopped here: the notification is marked paused and the session details
     * are logged, so an interruption can later end in onRecordingResumed.
     */
    private fun onRecordingInterrupted(interruption: RecordingInterruption) {
        runOnUiThread {
            updateRecordingNotification(isPaused = true)
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(2131755647), 2500L)
            AppLogger.log.w(
                """
                    Recording interrupted, paused for automatic resume
                    sessionId=${interruption.sessionId}
                    reason=${interruption.reason}
                    detail=${interruption.detail}
                    """.trimIndent(),
            )
        }
    }

    /**
     * Reverses the paused flag set in onRecordingInterrupted and confirms with a success toast.
     */
    private fun onRecordingResumed() {
        runOnUiThread {
            updateRecordingNotification(isPaused = false)
            ToastUtils.showSuccessToast(this, getString(2131755683))
        }
    }

    /**
     * ACTION_SEND_MULTIPLE carries a list in EXTRA_STREAM, while other actions carry at most one
     * URI. Clip items without a URI are skipped. Clip URIs come first and distinct keeps the first
     * copy, so clip [a, b] and stream [b] give [a, b].
     */
    private fun sharedUris(intent: Intent): List<Uri> {
        val streams = if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
        } else {
            listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
        val clipUris = intent.clipData
            ?.let { clip ->
                buildList {
                    for (index in 0 until clip.itemCount) {
                        clip.getItemAt(index).uri?.let { add(it) }
                    }
                }
            }
            .orEmpty()
        return (clipUris + streams).distinct()
    }

    /**
     * The four info lines are joined with newlines into one message. The negative button only
     * dismisses. The positive button dismisses first and then calls updateChecker.check(true).
     */
    private fun showAboutDialog() {
        val appNameInfo = "${getString(2131755035)}: ${getString(2131755082)}"
        val appInfo11 = "${getString(2131755039)}: 3.30.4"
        val appInfo22 = "${getString(2131755036)}: 44"
        val appInfo33 = "${getString(2131755037)}: ai.brironex"
        val appInfoText = "$appNameInfo\n$appInfo11\n$appInfo22\n$appInfo33"
        val dialog = MessageDialog(this, 6)
        dialog.titleView.text = getString(2131755038)
        dialog.setMessage(2131100754, appInfoText)
        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, getString(2131755135)) {
            dialog.dismiss()
        }
        dialog.addButton(DialogInterface.BUTTON_POSITIVE, getString(2131755776)) {
            dialog.dismiss()
            updateViewModel.updateChecker.check(true)
        }
        dialog.show()
    }

    /**
     * Shown only when no detail view is open, the account still matches and the activity is alive.
     * The action checks the account again at click time, because it may have changed while the
     * notice was visible; it then clears the selection, returns to the upload queue and scrolls
     * the list to the top.
     */
    fun showCaptureQueueNotice(account: String, message: Int) {
        if (!navigation.isDetailShown() && currentAuid() == account && !isFinishing && !isDestroyed) {
            ActionNoticeView.showNotice(binding.actionNotice, getString(message), getString(2131755045)) {
                if (currentAuid() == account && !supportFragmentManager.O()) {
                    viewModel.updateSelection(emptySet())
                    returnToUploadQueue(true)
                    (binding.rvNotes.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    /**
     * openConnectors is reached only when isBound() is true; otherwise the bind flow is started
     * with 6 and this call ends.
     */
    private fun showConnectors() {
        if (!isBound()) {
            bindValueLauncher.launch(6)
            return
        }
        openConnectors()
    }

    /**
     * Returns early when nothing changes. Hiding the tab while COREMIO is the destination moves it
     * to KNOWLEDGE, so navigation never rests on a hidden tab; visibility is set before
     * renderNavigation so the render sees the final state.
     */
    private fun showCoremioEntry(shown: Boolean) {
        if (navigation.showCoremioEntry == shown) return
        navigation.showCoremioEntry = shown
        if (!shown && navigation.destination == NavigationDestination.COREMIO) {
            navigation.destination = NavigationDestination.KNOWLEDGE
        }
        binding.tabCoremio.visibility = if (shown) View.VISIBLE else View.GONE
        renderNavigation()
        AppLogger.log.i("coremio_entry_changed shown=$shown")
    }

    /**
     * Clears a stale cache first so the owner check below compares against the right account. The
     * refresh always runs; presentWhenFinished is true only when no cached list could be shown,
     * leaving the refresh to open the dialog.
     */
    private fun showDeviceManagement() {
        if (!isBound()) {
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(2131755200), 2500L)
            return
        }
        clearDesktopDeviceCacheIfAccountChanged()
        val currentAuid = currentAuid()
        val availableDevices = cachedDesktopDevices?.takeIf {
            cachedDesktopDevicesOwnerAuid == currentAuid
        }
        if (availableDevices != null) {
            showDeviceManagementDialog(availableDevices, cachedBoundDesktopDeviceId)
        } else {
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(2131755193), 1200L)
        }
        refreshDesktopDevices(presentWhenFinished = availableDevices == null)
    }

    private fun showDeviceManagementDialog(
        devices: List<DesktopDevice>,
        boundDesktopDeviceId: String?,
    ) {
        // Callbacks: refresh without presenting; select, which binds only a different device and
        // always dismisses; and remote, which opens only while the cached list still belongs to
        // the current account.
        val view = deviceManagementView ?: SetupPanel(
            this,
            { refreshDesktopDevices(false) },
            { deviceId ->
                if (!deviceId.equals(cachedBoundDesktopDeviceId)) {
                    bindDesktopDevice(deviceId)
                }
                deviceManagementDialog?.dismiss()
            },
            { deviceId ->
                if (cachedDesktopDevicesOwnerAuid == currentAuid()) {
                    deviceManagementDialog?.dismiss()
                    NoteEditorActivity.startDesktopRemote(this, deviceId)
                }
            },
        ).also { panel ->
            deviceManagementView = panel
            deviceManagementDialog = panel.dialog
            panel.dialog.setOnDismissListener {
                // A newer panel may already have replaced this one
                if (deviceManagementDialog === panel.dialog) {
                    deviceManagementDialog = null
                    deviceManagementView = null
                }
            }
        }
        val dialog = view.dialog
        // An empty list gets its own title and subtitle, so the panel still explains itself when
        // no devices exist.
        val title = getString(if (devices.isEmpty()) 2131755195 else 2131755201)
        val subtitle = getString(if (devices.isEmpty()) 2131755194 else 2131755192)
        val items = devices.map { device ->
            val isBoundDevice = device.id == boundDesktopDeviceId
            // Blank parts are dropped and the rest joined with " · "; if all are blank a fallback
            // string is used, and the bound label goes in front. Example: "Windows", "", "2.1" on
            // the bound device gives "<bound label> · Windows · 2.1".
            var details = listOf(device.platform, device.osVersion, device.appVersion)
                .filter { !it.isBlank() }
                .joinToString(" \u00b7 ")
            val boundLabel = getString(2131755191).takeIf { isBoundDevice }
            if (details.isBlank()) {
                details = getString(2131755196)
            }
            val summary = listOfNotNull(boundLabel, details).joinToString(" \u00b7 ")
            DeviceListItem(device.id, deviceDisplayName(device), summary)
        }
        val refreshing = isRefreshingDesktopDevices
        val context = view.context
        val selectedId = boundDesktopDeviceId!!
        dialog.titleView.text = title
        val subtitleView = view.subtitleView
        // Set only on change, which avoids resetting the text view on every refresh render.
        if (subtitleView.text.toString() != subtitle) {
            subtitleView.text = subtitle
        }
        // Cleared on each render, so no earlier status stays on the panel.
        view.statusView.text = ""
        view.selectedDeviceId = selectedId
        // Rows are only rebuilt when the device list or the selection changed
        val state = Pair(items, selectedId)
        if (view.renderedState != state) {
            // Rows whose ids left the list are removed from all three maps and from the container,
            // which keeps the maps and the visible rows in step.
            val ids = items.map { it.id }.toSet()
            val staleIds = view.radioButtons.keys.filter { it !in ids }
            for (id in staleIds) {
                view.radioButtons.remove(id)
                view.remoteButtons.remove(id)
                view.container.removeView(view.rows.remove(id))
            }
            for (item in items) {
                // A row is built only for an id seen for the first time; existing buttons are
                // reused and only get new text and styling below.
                val radioButton = view.radioButtons.getOrPut(item.id) {
                    val button = RadioButton(context)
                    ViewUtils.setTextSizeRes(button, 2131100755)
                    // The checked state comes first because the first matching state set wins; the
                    // empty set matches everything else.
                    button.buttonTintList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0)),
                        intArrayOf(
                            ColorResolver.getColor(context, 2131034158),
                            ColorResolver.getColor(context, 2131035163),
                        ),
                    )
                    button.setTextColor(ColorResolver.getColor(context, 2131035122))
                    // The 56dp right padding leaves room for the 44dp remote button plus its 6dp
                    // end margin (50dp), so the label does not run under it.
                    button.setPadding(view.dp(12), view.dp(10), view.dp(56), view.dp(10))
                    button.minHeight = view.dp(72)
                    button.setOnClickListener { view.onSelect(item.id) }
                    val row = FrameLayout(button.context)
                    val rowParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    rowParams.topMargin = view.dp(8)
                    row.layoutParams = rowParams
                    row.addView(
                        button,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ),
                    )
                    val remoteButton = ImageButton(button.context)
                    remoteButton.setImageResource(2131165466)
                    val value = TypedValue()
                    remoteButton.context.theme
                        .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
                    remoteButton.background = DrawableHelper.getDrawable(remoteButton.context, value.resourceId)
                    // The tag includes the device id, so each row's remote button can be found by
                    // its device.
                    remoteButton.tag = "desktop-device-remote-${item.id}"
                    val onRemoteClick = view.onRemoteClick
                    remoteButton.setOnClickListener { onRemoteClick(item.id) }
                    val remoteParams = FrameLayout.LayoutParams(
                        view.dp(44),
                        view.dp(44),
                        Gravity.END or Gravity.CENTER_VERTICAL,
                    )
                    remoteParams.marginEnd = view.dp(6)
                    row.addView(remoteButton, remoteParams)
                    view.remoteButtons[item.id] = remoteButton
                    view.rows[item.id] = row
                    // New rows are added at the end, so rows stay in the order their devices first
                    // appeared.
                    view.container.addView(row)
                    button
                }
                val remoteButton = view.remoteButtons[item.id]
                remoteButton?.contentDescription = "${context.getString(2131755199)} \u00b7 ${item.name}"
                // The label is the name, a newline and the detail. The name is bold, and the
                // detail size and color spans run from name.length to the end. For "Desk" and
                // "Mac" the text is "Desk\nMac" with length 8, so those spans cover 4 to 8.
                val detailSuffix = if (item.detail.isBlank()) "" else "\n" + item.detail
                val label = SpannableString(item.name + detailSuffix)
                label.setSpan(StyleSpan(Typeface.BOLD), 0, item.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (!item.detail.isBlank()) {
                    label.setSpan(
                        AbsoluteSizeSpan(radioButton.resources.getDimensionPixelSize(2131100753)),
                        item.name.length,
                        label.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    label.setSpan(
                        ForegroundColorSpan(ColorResolver.getColor(context, 2131035163)),
                        item.name.length,
                        label.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                radioButton.text = label
                // The checked state is set from selectedId on every rebuild, and the fill and
                // stroke colors below follow it, so the selected row is always highlighted.
                radioButton.isChecked = item.id == selectedId
                val fillColor = if (radioButton.isChecked) Color.parseColor("#F5F7FF") else Color.WHITE
                val strokeColor = ColorResolver.getColor(context, if (radioButton.isChecked) 2131034156 else 2131034171)
                val background = GradientDrawable()
                background.setColor(fillColor)
                background.setCornerRadius(view.dp(14).toFloat())
                background.setStroke(view.dp(1), strokeColor)
                radioButton.background = background
            }
            // Stored only after a rebuild, so a later call with an equal pair skips all row work.
            view.renderedState = state
        }
        // The refreshing state is applied on every call, even when the rows were not rebuilt.
        view.setRefreshing(refreshing)
        // Showing only when hidden lets a render after a refresh update the open dialog in place.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }
}
