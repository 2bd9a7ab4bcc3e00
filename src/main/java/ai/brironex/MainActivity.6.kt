/*
 * Drives the main note-list screen: header callbacks change the view model's filters or open other
 * screens, and a RecyclerView lists notes with swipe actions. Tapping a note picks a route by the
 * note's kind: the note editor, an in-app media viewer or an external app. The other row actions
 * call view model methods whose callbacks show toasts. Several flows hand off to
 * NoteEditorActivity through an intent whose extra_entry_route string selects what it opens.
 * initRecyclerView must run before anything reads noteAdapter or swipeCallback, because both are
 * lateinit and are only assigned there.
 */
package ai.brironex

import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteSource
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.update.UpdateViewModel
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import kotlinx.coroutines.launch
import unnamed.Analytics
import unnamed.AudioPlaybackManager
import unnamed.AuthRepository
import unnamed.BaseActivity
import unnamed.FileUtils
import unnamed.NavigationDestination
import unnamed.NavigationState
import unnamed.NoteEditorHost
import unnamed.NoteListAdapter
import unnamed.PendingCardLocate
import unnamed.RecordingPageFragment
import unnamed.ScrollObserver
import unnamed.SwipeCallback
import unnamed.ToastUtils
import unnamed.ToolMode
import unnamed.UpdateDialogPresenter
import unnamed.captureStatus

class MainActivity : BaseActivity() {
    lateinit var binding: ActivityMainBinding

    lateinit var noteAdapter: NoteListAdapter
    private lateinit var swipeCallback: SwipeCallback

    /**
     * Holds the AuthRepository object itself, and isBound reads its isLoggedIn flag on every call.
     */
    val authRepository = AuthRepository

    /**
     * Registered on the adapter in initRecyclerView, so it is notified of every adapter data
     * change.
     */
    private val scrollObserver = ScrollObserver(this)

    // Header callbacks

    private fun onHeaderConnectorsClick() {
        Analytics.track("connectors", emptyMap())
        showConnectors()
    }

    private fun onHeaderSettingsClick() {
        // The intent names no component; openEditor receives only the "settings" route extra.
        val intent = Intent().putExtra("extra_entry_route", "settings")
        openEditor(intent)
    }

    private fun onHeaderAboutClick() {
        Analytics.track("about", emptyMap())
        showAboutDialog()
    }

    private fun onHeaderFiltersChanged(filters: Set<ToolMode>) {
        viewModel.setFilters(filters)
    }

    /** Scrolls the note list back to its first item when it is not already at the top. */
    private fun onHeaderReselected() {
        if (navigation.isAtRoot()) {
            // canScrollVertically(-1) is true only when rows sit above the visible area, so the
            // jump to position 0 happens only when the list is not already at the top.
            if (binding.rvNotes.canScrollVertically(-1)) {
                (binding.rvNotes.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
            }
        }
    }

    private fun onHeaderTabSelected(filter: ToolMode) {
        Analytics.track("tab_switch", mapOf("filter" to analyticsValue(filter)))
        // All is sent as an empty set, so no filter applies; any other tab becomes a one-element
        // set.
        viewModel.setFilters(if (filter == ToolMode.All) emptySet() else setOf(filter))
        scrollToTop()
    }

    private fun onHeaderSearchClick() {
        focusKnowledgeSearch()
    }

    private fun onHeaderCategoriesClick() {
        showKnowledgeCategories()
    }

    private fun initImmersionBar() {
        ImmersionBar.with(this, false)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
    }

    private fun initRecyclerView() {
        // 初始化滑动回调
        val actionWidth = resources.getDimension(R.dimen.swipe_action_width)
        // The width from the dimension resource is in pixels, and the same callback instance goes
        // to both the adapter and the ItemTouchHelper below.
        swipeCallback = SwipeCallback(actionWidth)

        noteAdapter = NoteListAdapter(
            onItemClick = { item ->
                Analytics.track("note_open", mapOf("note_id" to item.noteId))
                if (item.isAnyAudio()) {
                    val intent = Intent(this, NoteEditorActivity::class.java)
                    intent.putExtra("extra_entry_route", "editor")
                    intent.putExtra("extra_recording", item.noteId)
                    NoteEditorActivity.start(this, intent)
                } else if (item.isImageNote()) {
                    // SVG images open in the in-app viewer with the video flag false; other images
                    // go to an external app, and a warning toast shows when openExternally returns
                    // false.
                    if (File(item.localPath).extension.equals("svg", ignoreCase = true)) {
                        openMedia(item.localPath, item.title, false)
                    } else if (!FileUtils.openExternally(this, item.localPath, true)) {
                        ToastUtils.showWarningToast(this, getString(2131755485), 2500L)
                    }
                } else if (item.isVideoFile()) {
                    openMedia(item.localPath, item.title, true)
                } else if (item.isDocumentFile()) {
                    // The third argument is true only for notes whose source is Word.
                    if (!FileUtils.openExternally(this, item.localPath, item.source == NoteSource.Word)) {
                        ToastUtils.showWarningToast(this, getString(2131755485), 2500L)
                    }
                } else {
                    // Reached only by notes that are neither audio, image, video nor document.
                    NoteEditorActivity.openNote(this, item.noteId, false, null)
                }
            },
            onDeleteClick = { item ->
                Analytics.track("note_delete", mapOf("note_id" to item.noteId))
                // Stop playback if the deleted note is the one currently playing
                if (AudioPlaybackManager.currentNoteId == item.noteId) {
                    // Playback stops before the delete request, so the player is not left on the
                    // note being removed.
                    AudioPlaybackManager.stop()
                }
                viewModel.deleteNote(item.noteId) { deleted ->
                    if (deleted) {
                        ToastUtils.showToast(this, getString(2131755152))
                    } else {
                        ToastUtils.showWarningToast(this, getString(2131755149), 2500L)
                    }
                }
            },
            onFavoriteClick = { item ->
                Analytics.track("note_favorite", mapOf("note_id" to item.noteId))
                viewModel.toggleFavorite(item.noteId) { favorited ->
                    runOnUiThread {
                        val message = if (favorited) getString(2131755229) else getString(2131755230)
                        ToastUtils.showToast(this, message)
                    }
                }
            },
            onSyncClick = { item -> handleSyncClick(item) },
            onUploadClick = { item -> openUploadFollowup(item) },
            onArchiveClick = { item -> viewModel.archiveNote(item.noteId) },
        )
        // Adapter and touch helper share one SwipeCallback, so row state set by one is seen by the
        // other.
        noteAdapter.swipeCallback = swipeCallback
        noteAdapter.registerAdapterDataObserver(scrollObserver)

        binding.rvNotes.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = noteAdapter
            ItemTouchHelper(swipeCallback).attachToRecyclerView(this)
        }
    }

    private fun openUploadFollowup(item: NoteItem) {
        // Returns quietly when a page other than the root is shown.
        if (!navigation.isAtRoot()) return
        val confirmedDesktop = confirmedDesktopId()
        val pending = noteAdapter.pendingNoteIds.contains(item.noteId)
        // Any null along the host, workspace, state or desktop chain, or connected being false,
        // leaves this false.
        val desktopOnline = NoteEditorActivity.findHostActivity(this)
            ?.workspace?.state?.desktop?.connected == true
        val bundle = Bundle()
        // The capture's own target desktop takes precedence over the confirmed one
        val captureDesktop = item.targetDesktopDeviceId?.takeIf { it.isNotBlank() }
        val query = buildMap {
            put("capture_id", item.noteId)
            // For example, target "" with confirmed "d1" gives desktop_id "d1" and no
            // capture_desktop_id; when both are null the value is the empty string.
            put("desktop_id", captureDesktop ?: confirmedDesktop ?: "")
            if (captureDesktop != null) {
                put("capture_desktop_id", captureDesktop)
            }
            if (item.isAnyAudio()) {
                put("capture_recording", "1")
            }
            put("capture_status", captureStatus(item, pending, desktopOnline))
            put("capture_title", item.displayTitle)
        }
        // Every value is a String, so the whole map is copied into the bundle with putString.
        for ((key, value) in query) {
            bundle.putString(key, value)
        }
        val intent = Intent(this, NoteEditorActivity::class.java)
            .putExtra("extra_entry_route", "upload-followup")
            .putExtra("upload_followup_query", bundle)
        NoteEditorActivity.start(this, intent)
    }

    private fun isBound(): Boolean = authRepository.isLoggedIn

    private fun knowledgePage(): NoteEditorHost? {
        return supportFragmentManager.findFragmentByTag("root:knowledge")
            ?.let { it as? RecordingPageFragment }
            ?.page
    }

    /**
     * Shared with listenToCoremioEntry to avoid adding a second listener for the same account.
     */
    private var coremioListening = false
    private var coremioAccount: String? = null

    /** Listens for Coremio entry events of the current account.
     *  Re-subscribes only when the account changes. */
    private fun listenToCoremioEntry() {
        val auid = currentAuid()
        // When the account has changed, a new listener is registered for the new auid.
        if (coremioListening && coremioAccount == auid) return
        coremioListening = true
        coremioAccount = auid
        remoteAccess.listenCoremioEntry(this, auid) { refreshCoremioEntry(it) }
    }

    private fun locateWorkspaceCard(
        key: String,
        desktopId: String,
        returnToUploadQueue: Boolean = false,
    ): Boolean {
        // Returns false without navigating when the fragment manager has saved state or nobody is
        // logged in.
        if (supportFragmentManager.isStateSaved || !isBound()) return false
        val currentDesktopId = boundDesktop()
        // The request applies only to the desktop currently bound; an empty bound id or a
        // different id rejects it.
        if (currentDesktopId.isEmpty() || currentDesktopId != desktopId) return false
        // Navigation runs before the lookup, so the workspace root fragment is expected to be
        // found by its tag.
        returnToRoot(NavigationDestination.WORKSPACE)
        val page = supportFragmentManager
            .findFragmentByTag("root:workspace")
            ?.let { it as? RecordingPageFragment }
            ?.page
            ?: return false
        val officeHost = page.officeEnabled
        // With a blank key or desktop id the method still returns true after navigating, but
        // locates no card.
        if (key.isNotBlank() && desktopId.isNotBlank()) {
            if (officeHost.isReady) {
                officeHost.handler.invoke(key, desktopId, returnToUploadQueue)
            } else {
                // When the office host is not ready the request is stored as pending rather than
                // dropped, for the host to pick up later.
                officeHost.pending = PendingCardLocate(key, desktopId, returnToUploadQueue)
            }
        }
        return true
    }

    private fun createNavigation(): NavigationState {
        val auid = currentAuid()
        // The navigation state gets the auid only while logged in; otherwise it gets null.
        return NavigationState(if (isBound()) auid else null)
    }

    private fun createNoteSyncService(): NoteSyncService =
        NoteSyncService.getInstance(workspace.state, workspace.database().noteDao(), workspace.scope)

    /**
     * Shows available app updates through the shared update dialog and runs
     * the startup update check once.
     */
    private fun observeAppUpdates() {
        val prompt = UpdateDialogPresenter(
            this,
            { updateViewModel.checker.check(true) },
            {
                // Opens the overlay-permission settings for this package only when some activity
                // can handle the intent.
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                    .takeIf { it.resolveActivity(packageManager) != null }
                    ?.let { startActivity(it) }
            },
        )
        lifecycleScope.launch {
            // Collection pauses when the activity drops below STARTED and resumes when it returns,
            // so prompts are shown only while it is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                updateViewModel.androidClientUpdate.collect { command ->
                    prompt.show(command)
                }
            }
        }
        // The flag is reached through the class rather than an instance, and compareAndSet lets
        // only the first caller run the startup check, even when the activity is recreated.
        if (UpdateViewModel.startupCheckStarted.compareAndSet(false, true)) {
            updateViewModel.checker.check(false)
        }
    }
}
