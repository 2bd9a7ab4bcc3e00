/*
 * Hosts the main screen's page stack and its capture entry points. Each destination keeps a list
 * of fragment tags in navigation.pages: the open methods add a tag there before committing a
 * fragment into page_container, and returnToUploadQueue trims that list and removes the matching
 * fragments. Most entry points first check isBound(), and when that fails they launch
 * bindValueLauncher with a request code and stop. onResume subscribes to internal note events and
 * refreshes the header, navigation and desktop status. onSaveInstanceState writes the destination,
 * the account, the pending requests and every page list under fixed keys.
 */
package ai.brironex

import ai.brironex.data.model.SyncStatus
import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.main.MainHeaderFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.a
import androidx.lifecycle.lifecycleScope
import java.util.UUID
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.Analytics
import unnamed.AppServices
import unnamed.AuthorizationSource
import unnamed.BaseActivity
import unnamed.CaptureMenuSheet
import unnamed.CaptureOptions
import unnamed.DebugLog
import unnamed.DesktopPdfFragment
import unnamed.LauncherShortcut
import unnamed.MessageDialog
import unnamed.MutableResultSource
import unnamed.NavigationCapture
import unnamed.NavigationDestination
import unnamed.NoteEditorHost
import unnamed.NoteSyncLabel
import unnamed.PopupNotice
import unnamed.RecordingController
import unnamed.RecordingFinish
import unnamed.RecordingPageFragment
import unnamed.RecordingState
import unnamed.ResultSource

// Excerpt of the main activity that covers the closing part of the class: resuming and saving
// state, opening the capture menu, editors and the coremio page, upload follow-up handling,
// destination selection, the recording authorization dialog, and small helpers.
// Members of the rest of the class that this excerpt uses:
// private fun boundDesktop(): String
// private fun canOpenCaptureMenu(): Boolean
// private fun clearDesktopDeviceCacheIfAccountChanged()
// fun currentAuid(): String?
// private fun currentCaptureTarget(): CaptureUploadTarget?
// private fun currentUploadFollowup(source: NoteEditorHost): RecordingPageFragment?
// val desktopScrollVisibility: ScrollVisibility
// val navigation: NavigationState
// val noteSyncService: NoteSyncService
// private fun handleSyncClick(noteItem: NoteItem)
// private fun isBound(): Boolean
// private fun knowledgePage(): NoteEditorHost?
// private fun locateWorkspaceCard(key: String, desktopId: String, returnToUploadQueue: Boolean): Boolean
// fun openNewNote(flag: Boolean = false)
// private fun placePageContainer()
// fun refreshCoremioEntry(config: TunnelConfig? = null)
// private fun refreshDesktopDevices(presentWhenFinished: Boolean)
// private fun refreshEnterpriseAvatar()
// fun renderDesktopStatus()
// fun renderNavigation()
// private fun resetRemotePages()
// private fun returnToRoot(destination: NavigationDestination)
// private fun setDesktopStatusVisible(visible: Boolean, animated: Boolean)
// fun showRecordingSetup(options: CaptureOptions? = null, type: RecordingType? = null)
// private fun updateBottomControls()
// fun closeEditor(fragment: RecordingPageFragment)
class MainActivity : BaseActivity() {

    /**
     * Launched with a small integer request code whenever an action needs binding that is absent;
     * every caller returns right after launching.
     */
    private lateinit var bindValueLauncher: ActivityLauncher
    lateinit var binding: ActivityMainBinding
    /**
     * Pending requests that survive recreation: onSaveInstanceState writes the shortcut id, the
     * capture name, and the recording mode and language.
     */
    private var pendingLauncherShortcut: LauncherShortcut? = null
    private var pendingNavigationCapture: NavigationCapture? = null
    private var pendingRecordingOptions: CaptureOptions? = null
    /**
     * Holds the destination that selectDestination could not apply because isBound() was false.
     */
    private var pendingDestination: NavigationDestination? = null

    /**
     * Compared by identity with a request's source host, so requests from any other editor host
     * are ignored.
     */
    private var visibleEditor: RecordingPageFragment? = null
    /**
     * Owners of presented web modals; as a set, adding the same owner twice keeps one entry and a
     * single removal clears it.
     */
    private val webModals = linkedSetOf<Any>()
    lateinit var headerFragment: MainHeaderFragment
    private var bottomBarFragment: BottomBarFragment? = null
    /**
     * Kept so that a new authorization dialog is refused while this one reports isShowing.
     */
    private var recordingAuthorizationDialog: MessageDialog? = null

    lateinit var audioRecorderManager: RecordingController
    lateinit var recordingFinish: RecordingFinish
    /**
     * Declared as a read-only ResultSource, but onResume casts it to MutableResultSource to
     * publish the current account id.
     */
    lateinit var recordingAccount: ResultSource

    override fun onResume() {
        super.onResume()
        // Collects internal note events in lifecycleScope and routes each event to one refresh or
        // open action.
        lifecycleScope.launch {
            internalEventFlow.collect { event ->
                when (event) {
                    is InternalNoteEvent.AudioImported -> {
                        handleImportedAudioNote(noteId = event.noteId)
                    }

                    InternalNoteEvent.RefreshCompanionDevices -> {
                        if (isBound()) {
                            refreshDesktopDevices(presentWhenFinished = false)
                        }
                    }

                    // Uses the settings route, which openEditor accepts even without binding.
                    InternalNoteEvent.WechatSettings -> {
                        openEditor(
                            Intent().putExtra(
                                "extra_entry_route",
                                "settings"
                            )
                        )
                    }

                    // An account-level refresh re-renders every surface that depends on the
                    // account, ending with the coremio entry.
                    InternalNoteEvent.RefreshAccountSurfaces -> {
                        refreshEnterpriseAvatar()
                        renderMineSections()
                        renderNoteList()
                        renderCategoryChips()
                        refreshCoremioEntry()
                    }

                    InternalNoteEvent.RefreshCoremioEntry -> {
                        refreshCoremioEntry()
                    }
                }
            }
        }
        refreshEnterpriseAvatar()
        resetRemotePages()
        refreshCoremioEntry()
        renderNavigation()
        // The scroll accumulator is reset and the revealed flag set together with a non-animated
        // show, so the desktop status starts fully visible on each resume.
        desktopScrollVisibility.accumulatedScroll = 0
        desktopScrollVisibility.revealed = true
        setDesktopStatusVisible(visible = true, animated = false)
        // Runs before renderDesktopStatus and the device refresh, so both see the cache after the
        // account check.
        clearDesktopDeviceCacheIfAccountChanged()
        renderDesktopStatus()
        if (isBound()) {
            refreshDesktopDevices(presentWhenFinished = false)
        }
        (recordingAccount as MutableResultSource).update(currentAuid())
        Analytics.trackScreen(emptyMap(), "library", null)
        // The sync service is marked as on the main page before it is asked to schedule dirty
        // notes.
        noteSyncService.setOnMainPage(onMainPage = true)
        noteSyncService.scheduleDirtyNotes()
    }

    /**
     * The with-expression returns the result of super.onSaveInstanceState. Recording options are
     * written only when present, with mode and language together; null capture or shortcut values
     * are stored as null strings.
     */
    override fun onSaveInstanceState(outState: Bundle) = with(outState) {
        putString(KEY_MAIN_DESTINATION, navigation.current.name)
        putString(KEY_NAVIGATION_ACCOUNT, currentAuid())
        putString(KEY_PENDING_NAVIGATION_CAPTURE, pendingNavigationCapture?.name)
        putString(KEY_PENDING_LAUNCHER_SHORTCUT, pendingLauncherShortcut?.id)
        pendingRecordingOptions?.let { options ->
            putString(KEY_PENDING_RECORDING_MODE, options.mode.key)
            putString(KEY_PENDING_RECORDING_LANGUAGE, options.language.code)
        }
        // getValue throws when a destination has no entry in navigation.pages, so every enum entry
        // must have a page list.
        NavigationDestination.entries.forEach { destination ->
            putStringArrayList(
                "$KEY_PAGES_PREFIX$destination",
                ArrayList(navigation.pages.getValue(destination).toList())
            )
        }
        super.onSaveInstanceState(this)
    }

    override fun onStop() {
        // recordingFinish is lateinit and may never have been assigned, so dismiss runs only after
        // the isInitialized check.
        if (this::recordingFinish.isInitialized) {
            recordingFinish.dismiss()
        }
        super.onStop()
    }

    /**
     * Guards run in this order: source visibility, canOpenCaptureMenu, the analytics event, then
     * binding, so an unbound state logs the event and starts the bind flow instead of showing a
     * menu. The target falls back to currentCaptureTarget() and must belong to the current
     * account. For editor requests, it must also match the current desktop.
     */
    internal fun openCaptureMenu(
        capture: CaptureUploadTarget?,
        includeNote: Boolean,
        fromNavigation: Boolean,
        source: NoteEditorHost?
    ) {
        // A request from an editor page only counts while that page is the visible one.
        if (source != null && visibleEditor?.editorHost() !== source) {
            return
        }
        if (!canOpenCaptureMenu()) return
        Analytics.logEvent("more_action", emptyMap())
        if (!isBound()) {
            bindValueLauncher.launch(1)
            return
        }
        val target = capture ?: currentCaptureTarget() ?: return
        if (target.account != currentAuid()) return
        if (source != null && target.desktopId != currentCaptureTarget()?.desktopId) return
        // The note option is offered only when includeNote is set and the request comes from
        // navigation or the target has no folder. For example, includeNote=true,
        // fromNavigation=false and a set folderId give no note option.
        CaptureMenuSheet.show(
            supportFragmentManager,
            includeNote && (fromNavigation || target.folderId == null),
            fromNavigation
        ) { option -> startCapture(option, target, fromNavigation) }
    }

    fun openConnectors() {
        openEditor(Intent().putExtra("extra_entry_route", "connectors"))
        DebugLog.d("connectors_opened")
    }

    /**
     * Only the visible editor host may open a new note, and only while supportFragmentManager.O()
     * is false.
     */
    internal fun openNewNote(source: NoteEditorHost) {
        if (visibleEditor?.editorHost() === source && !supportFragmentManager.O()) {
            openNewNote()
        }
    }

    /**
     * The settings route skips the binding check; any other route, including none, starts the bind
     * flow with code 0 when unbound. A fresh UUID tag is appended to the current destination's
     * list before the commit, so the tag list and the fragment stack grow together. The intent's
     * extras become the fragment arguments, or an empty Bundle when it has none.
     */
    fun openEditor(intent: Intent) {
        val entryRoute = intent.getStringExtra("extra_entry_route")
        if (!isBound() &&
            entryRoute != "settings"
        ) {
            bindValueLauncher.launch(0)
            return
        }
        if (supportFragmentManager.O()) return
        val tag = "page:${UUID.randomUUID()}"
        val fragment = RecordingPageFragment().apply { arguments = intent.extras ?: Bundle() }
        navigation.pages.getValue(navigation.current).add(tag)
        val transaction = a(supportFragmentManager)
        if (entryRoute == "connectors" ||
            entryRoute == "settings"
        ) {
            // Enter, exit, pop-enter and pop-exit animations of the transaction.
            transaction.b = R.anim.external_link_enter
            transaction.c = 0
            transaction.d = 0
            transaction.e = 0
        }
        transaction.c(R.id.page_container, fragment, tag, 1)
        transaction.i()
        renderNavigation()
    }

    /**
     * Unlike openEditor, this never starts the bind flow: when unbound it returns silently. The
     * address reaches the fragment under the "url" argument.
     */
    fun openCoremio(address: String) {
        if (!isBound() || supportFragmentManager.O()) return
        val tag = "page:${UUID.randomUUID()}"
        navigation.pages.getValue(navigation.current).add(tag)
        val transaction = a(supportFragmentManager)
        val fragment = DesktopPdfFragment()
        fragment.arguments = Bundle().apply {
            putString("url", address)
        }
        transaction.c(R.id.page_container, fragment, tag, 1)
        transaction.i()
        renderNavigation()
    }

    /**
     * Returns false without a notice when the source has no follow-up. The editor is closed and
     * the card looked up only when bound, signed in and the desktop equals the bound one. A failed
     * lookup still leaves the editor closed, then shows the notice and returns false.
     */
    internal fun openUploadFollowupWorkspace(source: NoteEditorHost, desktopId: String, key: String): Boolean {
        val followup = currentUploadFollowup(source) ?: return false
        if (isBound() && currentAuid() != null && desktopId == boundDesktop()) {
            closeEditor(followup)
            if (locateWorkspaceCard(key, desktopId, true)) {
                return true
            }
        }
        PopupNotice.show(this, getString(2131755822))
        return false
    }

    /**
     * Retries only when the source still has a follow-up, its entry arguments carry the same
     * capture_id, the note exists and its computed sync label is "failed". The follow-up is
     * fetched a second time after the repository lookup, and that later value is the one that gets
     * closed.
     */
    internal suspend fun retryUploadFollowup(source: NoteEditorHost, captureId: String): Boolean {
        if (currentUploadFollowup(source) == null) return false
        if (source.entryArguments?.getString("capture_id") != captureId) return false
        val item = workspace.noteRepository().findByCaptureId(captureId) ?: return false
        val followup = currentUploadFollowup(source) ?: return false
        if (NoteSyncLabel.statusOf(
                item,
                noteSyncService.pendingSyncIds.value.contains(captureId),
                workspace.session.state.syncTarget
            ) != "failed"
        ) {
            return false
        }
        DebugLog.d("Retrying upload from follow-up")
        closeEditor(followup)
        handleSyncClick(item)
        return true
    }

    /**
     * JSONObject.quote turns the category into a quoted, escaped JavaScript string literal, for
     * example a"b becomes "a\"b". The optional call does nothing if the page defines no such
     * function.
     */
    fun returnToKnowledgeCategory(category: String) {
        returnToRoot(NavigationDestination.KNOWLEDGE)
        knowledgePage()?.let { knowledge ->
            knowledge.page.evaluateJavascript(
                "window.brironexKnowledgeSelectCategory?.(${JSONObject.quote(category)})",
                null
            )
        }
    }

    /**
     * Same flow as returnToKnowledgeCategory but calls the no-argument function; nothing happens
     * when knowledgePage() is null.
     */
    fun showKnowledgeCategories() {
        returnToRoot(NavigationDestination.KNOWLEDGE)
        knowledgePage()?.let { knowledge ->
            knowledge.page.evaluateJavascript(
                "window.brironexKnowledgeCategory?.()",
                null
            )
        }
    }

    /**
     * Always selects the knowledge destination, then edits its tag list so that the upload queue
     * is last. With keepSource, [a, native:upload-queue, b, c] becomes [a, native:upload-queue]
     * and b and c are removed. Without keepSource, it becomes [native:upload-queue] and a, b and c
     * are removed.
     */
    fun returnToUploadQueue(keepSource: Boolean) {
        if (!isBound() || supportFragmentManager.O()) return
        val transaction = a(supportFragmentManager)
        navigation.select(NavigationDestination.KNOWLEDGE)
        val tags = navigation.pages.getValue(navigation.current)
        val removed = if (keepSource) {
            val start = tags.indexOf(UPLOAD_QUEUE_PAGE_KEY)
            // When the queue tag is absent it is only appended to the list; nothing is removed and
            // no fragment is added here.
            if (start == -1) {
                tags += UPLOAD_QUEUE_PAGE_KEY
                emptyList()
            } else {
                // Pages stacked above the upload queue are dropped.
                val above = tags.subList(start + 1, tags.size)
                // The sublist is a live view of tags, so its items are copied before clear() drops
                // them from tags.
                above.toList().also {
                    above.clear()
                }
            }
        } else {
            // The filtered copy is built before tags is cleared, so it still holds every removed
            // tag.
            tags.filterNot { it == UPLOAD_QUEUE_PAGE_KEY }
                .also {
                    tags.clear()
                    tags += UPLOAD_QUEUE_PAGE_KEY
                }
        }
        // Tags for which the lookup yields null are skipped.
        removed.forEach { tag ->
            supportFragmentManager.D(tag)?.let(transaction::e)
        }
        transaction.i()
        renderNavigation()
        if (isBound()) {
            refreshDesktopDevices(presentWhenFinished = false)
        }
    }

    /**
     * RECORD never changes navigation: in the idle state it opens recording setup, otherwise it
     * toggles the bottom bar's expanded recording controls. Other destinations need binding; when
     * unbound, the destination is parked in pendingDestination and the bind flow starts with code
     * 5.
     */
    fun selectDestination(destination: NavigationDestination) {
        if (destination == NavigationDestination.RECORD) {
            if (audioRecorderManager.recordingState.status.value == RecordingState.IDLE) {
                showRecordingSetup()
            } else {
                bottomBarFragment?.let { bottomBar ->
                    bottomBar.recordingExpanded = !bottomBar.recordingExpanded
                    bottomBar.renderRecordingControls()
                }
            }
            return
        }
        if (!isBound()) {
            pendingDestination = destination
            bindValueLauncher.launch(5)
            return
        }
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(binding.root.windowToken, 0)
        currentFocus?.clearFocus()
        bottomBarFragment?.dismissNoteInput()
        navigation.select(destination)
        renderNavigation()
        // Devices are refreshed only when the switch lands on the destination's root page.
        if (navigation.isAtRoot() && isBound()) {
            refreshDesktopDevices(presentWhenFinished = false)
        }
    }

    fun showAccountMenu(anchor: View) {
        // headerFragment is lateinit, so the menu is skipped until it is assigned.
        if (this::headerFragment.isInitialized) {
            headerFragment.showMenu(anchor)
        }
    }

    /**
     * Presenting a modal dismisses the note input first; in both directions, the bottom controls
     * and the page container placement are then recomputed from the updated set.
     */
    fun setWebModal(owner: Any, presented: Boolean) {
        if (presented) bottomBarFragment?.dismissNoteInput()
        if (presented) webModals += owner else webModals -= owner
        updateBottomControls()
        placePageContainer()
    }

    /**
     * Returns null without showing anything while the activity is finishing or a previous dialog
     * is still showing; otherwise it returns the new dialog. The account is read when the dialog
     * opens, and that value is what the confirm button passes on.
     */
    internal fun showRecordingAuthorizationRequired(
        expiredPersonalAuid: String?,
        expiredSource: AuthorizationSource?
    ): MessageDialog? {
        if (isFinishing) return null
        if (recordingAuthorizationDialog?.isShowing == true) return null
        val account = AppServices.accounts().current()
        val dialog = MessageDialog(this, 14)
        dialog.titleView.text = getString(2131755626)
        dialog.setMessage(2131100754, getString(2131755627))
        dialog.addButton(-2, getString(2131755115)) { dialog.dismiss() }
        dialog.addButton(-1, getString(2131755680)) {
            confirmRecordingAuthorization(dialog, account, expiredPersonalAuid, expiredSource)
        }
        dialog.show()
        recordingAuthorizationDialog = dialog
        return dialog
    }

    /**
     * Shows the notice only for non-empty text while bound, and only when the desktop equals a
     * non-empty bound desktop. Its action locates the card without returning to the upload queue.
     */
    fun showWorkspaceCardNotice(text: String, key: String, desktopId: String): Boolean {
        if (text.isNotEmpty() && isBound()) {
            val boundDesktop = boundDesktop()
            if (boundDesktop.isNotEmpty() && boundDesktop == desktopId) {
                binding.actionNotice.show(text, getString(2131755045)) {
                    locateWorkspaceCard(key, desktopId, false)
                }
                return true
            }
        }
        return false
    }

    /**
     * Null whenever binding is absent, regardless of what currentAuid() returns.
     */
    internal fun wechatSettingsAccount(): String? = if (isBound()) currentAuid() else null

    /**
     * Converts dp to pixels by display density and truncates the result: 10.5 at density 2.75
     * gives 28.875, which becomes 28.
     */
    private fun dp(value: Float): Int =
        (value * resources.displayMetrics.density).toInt()

    /**
     * The when is exhaustive over SyncStatus, so a new status fails to compile until it is mapped
     * here.
     */
    private fun analyticsValue(value: SyncStatus): String = when (value) {
        SyncStatus.SYNCED -> SYNC_STATUS_SYNCED
        SyncStatus.FAILED -> SYNC_STATUS_FAILED
        SyncStatus.SYNCING -> SYNC_STATUS_SYNCING
        SyncStatus.NOT_SYNC -> SYNC_STATUS_NOT_SYNC
    }

    companion object {
        /**
         * Saved-state keys; renaming one means state saved under the old key is no longer read
         * back.
         */
        private const val KEY_MAIN_DESTINATION = "main_destination"
        private const val KEY_NAVIGATION_ACCOUNT = "navigation_account"
        private const val KEY_PAGES_PREFIX = "pages:"
        private const val KEY_PENDING_NAVIGATION_CAPTURE = "pending_navigation_capture"
        private const val KEY_PENDING_LAUNCHER_SHORTCUT = "pending_launcher_shortcut"
        private const val KEY_PENDING_RECORDING_MODE = "pending_recording_mode"
        private const val KEY_PENDING_RECORDING_LANGUAGE = "pending_recording_language"
        /**
         * A fixed tag, unlike the UUID tags of opened pages, so returnToUploadQueue can find the
         * queue by value.
         */
        private const val UPLOAD_QUEUE_PAGE_KEY = "native:upload-queue"
        private const val SYNC_STATUS_SYNCED = "synced"
        private const val SYNC_STATUS_FAILED = "failed"
        private const val SYNC_STATUS_SYNCING = "syncing"
        private const val SYNC_STATUS_NOT_SYNC = "not_sync"
    }

}
