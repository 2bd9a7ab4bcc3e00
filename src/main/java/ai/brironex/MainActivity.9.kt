/*
 * Hosts the main screen, which holds a root list with a header and a desktop status panel, a
 * container for routed pages, an optional knowledge upload queue rail and bottom tab buttons.
 * renderNavigation is the central pass: it works out the visible page from navigation and sign-in
 * state, adds missing root pages, sets lifecycle limits on every retained page in one transaction,
 * then updates the layout, visibility and accessibility of the views around it. resetRemotePages
 * and returnToRoot first change navigation state and remove fragments, then call renderNavigation
 * so the screen matches the new stacks. Other methods request screen-capture consent for playback,
 * clean shared titles, schedule note sync and wire recorder callbacks.
 */
package ai.brironex

import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.ui.main.MainHeaderFragment
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.BackStackRecord
import androidx.fragment.app.Fragment
import java.util.Locale
import unnamed.AccountStore
import unnamed.ActivityLauncher
import unnamed.AnimationCleanupListener
import unnamed.BackNavigationCallback
import unnamed.BaseActivity
import unnamed.BindingClickListener
import unnamed.Callback
import unnamed.CaptureOptions
import unnamed.ChannelConfig
import unnamed.ClickListener
import unnamed.ConnectionKey
import unnamed.ConstraintLayoutParams
import unnamed.CoroutineLauncher
import unnamed.LifecycleState
import unnamed.Logger4
import unnamed.MainActivityLambda
import unnamed.MutableValueFlow
import unnamed.NavigationDestination
import unnamed.NoticeType
import unnamed.ObjectUtils
import unnamed.RecordingController
import unnamed.RecordingPageFragment
import unnamed.TextFormatter
import unnamed.ToastUtils
import unnamed.UploadStatusFilter
import unnamed.ViewHints
import unnamed.ViewUpdates

class MainActivity : BaseActivity() {
    lateinit var binding: ActivityMainBinding
    /**
     * Reassigned on every renderNavigation to the page being shown, or null when the root list or
     * nothing is visible.
     */
    private var visibleEditor: RecordingPageFragment? = null
    var headerFragment: MainHeaderFragment? = null

    var pendingScrollToTop = false

    /**
     * Set to true only while the signed-in user is at the root of a destination.
     */
    val recordingListVisible: MutableValueFlow = AccountStore(false)

    var desktopStatusVisible = false
    private var desktopStatusAnimator: ObjectAnimator? = null
    /**
     * Holds the capture options and account id between launching the consent intent and its
     * result, and is cleared again if the launch throws.
     */
    private var pendingPlaybackConsent: ConnectionKey? = null

    lateinit var audioRecorderManager: RecordingController

    private lateinit var playbackConsentLauncher: ActivityLauncher

    fun renderNavigation() {
        if (supportFragmentManager.O()) return
        val authenticated = isBound()
        val destination = navigation.currentDestination
        // True only when signed in and the current destination's stack is at its root, so no
        // routed page covers the list.
        val browsingRoot = authenticated && navigation.isAtRoot()
        val rootRoute = if (authenticated) {
            // Ordinals 0, 1, 2 and 4 each have a root page, while ordinal 3 and any other value
            // give none, so no root page is added for them.
            when (destination.ordinal) {
                0 -> "chat"
                1 -> "coremio"
                2 -> "workspace"
                4 -> "knowledge"
                else -> null
            }
        } else {
            null
        }
        // A route on the stack wins; otherwise a signed-in user falls back to the root tag, e.g.
        // destination ordinal 4 gives "root:knowledge".
        var target = navigation.currentRoute()
            ?: if (authenticated) rootRoute?.let { "root:$it" } else null
        // Signed out, only a settings page may stay on screen.
        if (!authenticated &&
            (supportFragmentManager.findFragmentByTag(target) as? RecordingPageFragment)?.recordingPage?.route() != "settings"
        ) {
            target = null
        }
        // Add the root page of the current destination when it is missing.
        if (target != null && !browsingRoot && supportFragmentManager.findFragmentByTag(target) == null) {
            // The new root page is added under the target tag, so the lookup above finds it on the
            // next pass and it is not added twice.
            rootRoute?.let { route ->
                val rootTransaction = BackStackRecord(supportFragmentManager)
                rootTransaction.doAddOp(R.id.page_container, RecordingPageFragment().apply {
                    arguments = Intent().putExtra("extra_entry_route", route).extras ?: Bundle()
                }, target, 1)
                rootTransaction.i()
            }
        }
        // While browsing the root, no page is shown even if a target exists, and the page
        // container is hidden below.
        val desiredRoute = target?.takeIf { !browsingRoot }
        val selectedPage = desiredRoute?.let { supportFragmentManager.findFragmentByTag(it) }
            as? RecordingPageFragment
        visibleEditor = selectedPage
        // An overlay page draws over the root content and hides it from accessibility.
        val coremioActive = selectedPage?.recordingPage?.isOverlay() == true
        val coremioContent = browsingRoot || coremioActive
        // All four checks must pass. A landscape screen 960dp wide shows the rail, while 800dp
        // does not. Before the first layout, binding.main.width is 0, so the rail stays hidden
        // until the view is measured.
        val showQueueRail = coremioContent &&
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            resources.configuration.screenWidthDp >= 880 &&
            binding.main.width >= dp(880)
        val transaction = BackStackRecord(supportFragmentManager)
        // One transaction covers every retained page. The target, and the rail when it is shown,
        // may reach RESUMED, and every other page is capped at STARTED.
        retainedPages().forEach { page ->
            if (if (page.tag == "root:knowledge-upload-queue-rail") showQueueRail else page.tag == target) {
                transaction.f(page)
                transaction.setMaxLifecycle(page, LifecycleState.RESUMED)
            } else {
                transaction.d(page)
                transaction.setMaxLifecycle(page, LifecycleState.STARTED)
            }
        }
        // The rail page is created lazily, the first time it is needed.
        if (showQueueRail && supportFragmentManager.findFragmentByTag("root:knowledge-upload-queue-rail") == null) {
            transaction.doAddOp(R.id.queue_rail_container, RecordingPageFragment().apply {
                arguments = Intent()
                    .putExtra("extra_entry_route", "knowledge-upload-queue-rail")
                    .extras ?: Bundle()
            }, "root:knowledge-upload-queue-rail", 1)
        }
        transaction.i()
        binding.apply {
            queueRailContainer.visibility = if (showQueueRail) View.VISIBLE else View.GONE
            // With the rail shown, the right edges of these views attach to the rail's left edge
            // instead of the parent's. Writing layoutParams back makes the change take effect.
            listOf(fragmentHeader, rvContainer, desktopStatusPanel).forEach { view ->
                (view.layoutParams as ConstraintLayoutParams).apply {
                    rightToRight = if (showQueueRail) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
                    rightToLeft = if (showQueueRail) R.id.queue_rail_container else ConstraintLayout.LayoutParams.UNSET
                    view.layoutParams = this
                }
            }
        }
        (recordingListVisible as AccountStore).updateState(null, browsingRoot)
        updateBottomControls()
        placePageContainer()
        binding.pageContainer.apply {
            // Lifts the page container 1dp so an overlay page draws above the sibling root views.
            translationZ = if (coremioActive) dp(1).toFloat() else 0f
            visibility = if (desiredRoute != null) View.VISIBLE else View.GONE
        }
        listOf(
            binding.fragmentHeader,
            binding.rvContainer,
            binding.desktopStatusPanel
        ).forEach { it.visibility = if (coremioContent) View.VISIBLE else View.GONE }
        // A signed-out user with no page still sees the header.
        if (!authenticated && desiredRoute == null) binding.fragmentHeader.visibility = View.VISIBLE
        listOf(
            binding.fragmentHeader,
            binding.rvContainer,
            binding.desktopStatusPanel,
            binding.layoutBottomControls,
            binding.queueRailContainer
        ).forEach {
            // Hides the root views from accessibility services while an overlay page covers them.
            it.importantForAccessibility = if (coremioActive) {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            }
        }
        headerFragment?.apply {
            searching = showQueueRail
            binding?.let { boundBinding ->
                updateBoundLayout()
                boundBinding.ivLogo.setText(2131755826)
                boundBinding.ivLogo.setOnClickListener(ClickListener(this, 2))
                boundBinding.tvUsername.visibility = View.GONE
                boundBinding.rvFilters.visibility = View.GONE
                ViewHints.set(boundBinding.queueSearch, getString(R.string.queue_search))
                boundBinding.queueSearch.setOnClickListener(ClickListener(this, 3))
                boundBinding.queueCategory.setOnClickListener(ClickListener(this, 4))
                boundBinding.uploadFilter.text = TextFormatter.format(
                    getString(R.string.upload_filter),
                    UploadStatusFilter.entries.filter { it in selectedFilters }.map { getString(it.labelRes) }
                )
                boundBinding.uploadFilter.setOnClickListener(BindingClickListener(this, 6, boundBinding))
            }
        }
        binding.tabCoremio.visibility = if (authenticated && navigation.coremioEnabled) View.VISIBLE else View.GONE
        // Marks only the tab whose destination matches the current one as selected.
        destinationButtons.forEach { (tabDestination, button) ->
            button.isSelected = destination == tabDestination
            button.imageTintList = ColorStateList.valueOf(Color.parseColor("#0B1328"))
        }
        ViewUpdates.refresh(binding.layoutBottomControls)
        renderDesktopStatus()
        updateEmptyState(viewModel.recordList.count.value)
    }

    private fun requestPlaybackConsent(options: CaptureOptions, auid: String) {
        val projectionManager = getSystemService(MediaProjectionManager::class.java)
        // Stored before launching so the result handler can match the consent to these options and
        // this account.
        pendingPlaybackConsent = ConnectionKey(options, auid)
        runCatching {
            // On Android 14 and newer, the consent screen is limited to capturing the default
            // display.
            val consentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                projectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
            } else {
                projectionManager.createScreenCaptureIntent()
            }
            playbackConsentLauncher.launch(consentIntent)
        }.onFailure { error ->
            pendingPlaybackConsent = null
            Logger4.Logger2.w(error, "Failed to open app playback authorization")
            ToastUtils.showToast(this, NoticeType.WARNING, getString(R.string.screen_projection_start_failed), 2500L)
        }
    }

    /**
     * The suffix is compared as given, so it must already be lowercase, while the MIME type is
     * lowercased first, e.g. "IMAGE/HEIC" matches.
     */
    private fun requiresHeifConversion(suffix: String, type: String) = suffix in listOf("heic", "heif") ||
        type.lowercase(Locale.ROOT) in listOf("image/heic", "image/heif")

    private fun resetRemotePages() {
        if (supportFragmentManager.O()) return
        // A signed-out user maps to null, so signing out also counts as a change of account.
        val authUid = currentAuid().takeIf { isBound() }
        // Runs only when the account differs from the one the stacks belong to, so repeated calls
        // for the same account do nothing.
        if (navigation.scopeAuid != authUid) {
            navigation.scopeAuid = authUid
            navigation.stacks.values.forEach { it.clear() }
            navigation.currentDestination = NavigationDestination.KNOWLEDGE
            chatHubService.reset()
            val transaction = BackStackRecord(supportFragmentManager)
            // Removes every retained page, because pages of the previous account must not stay on
            // screen.
            retainedPages().forEach(transaction::e)
            transaction.i()
            renderNavigation()
        }
    }

    /**
     * Only fragments tagged "page:" or "root:" are managed here, and any other fragment is left
     * alone.
     */
    private fun retainedPages(): List<Fragment> =
        supportFragmentManager.c.f().filter { it.tag?.startsWith("page:") == true || it.tag?.startsWith("root:") == true }

    private fun returnToRoot(destination: NavigationDestination) {
        if (supportFragmentManager.O()) return
        val transaction = BackStackRecord(supportFragmentManager)
        // Throws IllegalArgumentException for RECORD, which has no root to return to.
        require(destination != NavigationDestination.RECORD)
        navigation.select(destination)
        // A reversed copy is taken before the stack is cleared, so the fragments are removed
        // starting from the top of the stack.
        val removed = navigation.stacks.getValue(navigation.currentDestination).reversed()
        navigation.stacks.getValue(navigation.currentDestination).clear()
        removed.forEach { route ->
            supportFragmentManager.findFragmentByTag(route)?.let(transaction::e)
        }
        transaction.i()
        renderNavigation()
    }

    // Collapses whitespace, trims dots and slashes from both ends and limits the length.
    private fun sanitizeSharedTitle(raw: String, max: Int = 32): String {
        // Example: "  ../My\nNotes/ " becomes "My Notes". A title longer than max is cut to max
        // characters, and any whitespace left at the new end is trimmed.
        val oneLine = raw.replace("[\\r\\n\\t]+".toRegex(), " ")
            .replace("\\s+".toRegex(), " ")
            .trim()
        val safe = oneLine.trim('.', '/', '\\')
        if (safe.length <= max) return safe
        return safe.take(max).trim()
    }

    private fun scheduleSharedNoteForSync(noteId: String?) {
        // A null id is ignored.
        noteId ?: return
        noteSyncService.scheduleNoteIfDirty(noteId)
    }

    /**
     * Only raises the flag, and no scrolling happens here.
     */
    fun scrollToTop() { pendingScrollToTop = true }

    private fun setDesktopStatusVisible(visible: Boolean, animated: Boolean = true) {
        if (!navigation.isAtRoot() || animated) return
        // Does nothing when the panel is already in the requested state.
        if (visible == desktopStatusVisible) return
        desktopStatusVisible = visible
        // Listeners are removed before cancelling, so a running fade's end callback cannot act on
        // the new state.
        desktopStatusAnimator?.removeAllListeners()
        desktopStatusAnimator?.cancel()
        desktopStatusAnimator = null
        binding.desktopStatusPanel.apply {
            binding.desktopStatus.isClickable = visible
            binding.desktopStatus.isFocusable = visible
            importantForAccessibility = if (visible) {
                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
            if (visible) {
                this.visibility = View.VISIBLE
                // The backdrop is captured from the list before the panel shows.
                binding.desktopStatusBackdrop.captureBackdrop(binding.rvContainer)
            }
            val target = if (visible) 1f else 0f
            if (!animated) {
                alpha = target
                // INVISIBLE rather than GONE keeps the panel's layout space when it is hidden.
                this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                return
            }
            desktopStatusAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, target)
                .setDuration(250)
                .also {
                    it.addListener(AnimationCleanupListener(this@MainActivity, this, 0))
                    it.start()
                }
        }
    }

    private fun setupBackNavigation() {
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackNavigationCallback(this))
    }

    private fun setupRecorderCallbacks() {
        // The coroutine runs in this activity's scope.
        CoroutineLauncher.launch(ObjectUtils.scopeOf(this), null, null, MainActivityLambda(this, null, 21), 3)
        // Each recorder callback below keeps a reference to this activity.
        audioRecorderManager.pendingState = Callback(this, 9)
        audioRecorderManager.stateJobA = ChannelConfig(this, 1)
        audioRecorderManager.stateJobB = ChannelConfig(this, 2)
        audioRecorderManager.playbackJob = Callback(this, 10)
    }

}
