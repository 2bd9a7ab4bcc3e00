/*
 * Draws the main-screen header and hands every user action back to the host through the public
 * callback fields, which the host assigns. The `connected` and `searching` flags decide which
 * parts of the header are visible: `setConnected` records the flag and then repaints the user info
 * and the bound layout. The filter strip reports selections into `selectedFilters` and on to
 * `onFiltersChanged`. Methods that use `binding!!` may only run between `onCreateView` and
 * `onDestroyView`, while `updateUserInfo` and `updateQueueHint` do nothing when no view exists.
 */
package ai.brironex.ui.main

import ai.brironex.R
import ai.brironex.BrironexApp
import ai.brironex.databinding.FragmentMainHeaderBinding
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import unnamed.Analytics
import unnamed.BottomSheet
import unnamed.CoroutineLauncher
import unnamed.FilterAdapter
import unnamed.HeaderHelper
import unnamed.PopMenuItem
import unnamed.SpacingItemDecoration
import unnamed.TextChecks
import unnamed.TextFormatter
import unnamed.TokenManager
import unnamed.ToolMode

private typealias ActionCallback = () -> Unit
private typealias ItemCallback<T> = (T) -> Unit

class MainHeaderFragment : Fragment() {

    /**
     * Only `updateBoundLayout` reads this flag, so the header changes only after that method is
     * called again.
     */
    var searching = false

    /**
     * Set in `onCreateView` and cleared in `onDestroyView`, so it is null before the view exists
     * and after it is destroyed.
     */
    var binding: FragmentMainHeaderBinding? = null

    var headerHelper: HeaderHelper? = null
    /**
     * Each callback is invoked with `?.`, so a callback the host leaves null turns its click into
     * a no-op.
     */
    var onConnectorsClick: ActionCallback? = null
    var onUnbindClick: ActionCallback? = null
    var onSettingsClick: ActionCallback? = null
    var onBindNowClick: ActionCallback? = null
    var onAboutClick: ActionCallback? = null
    var onSearchClick: ActionCallback? = null
    var onCategoryClick: ActionCallback? = null
    var onAvatarClick: ActionCallback? = null
    var onAccountsClick: ActionCallback? = null
    var onFeedbackClick: ActionCallback? = null
    var onExportLogs: ActionCallback? = null
    var onSearchQueryChanged: ItemCallback<String>? = null
    /**
     * Receives the same set that has just been stored in `selectedFilters`.
     */
    var onFiltersChanged: ItemCallback<Set<ToolMode>>? = null

    var filterAdapter: FilterAdapter? = null
    /**
     * Holds the last selection reported by the filter adapter and starts empty.
     */
    var selectedFilters: Set<ToolMode> = emptySet()
    /**
     * Read by `updateUserInfo`, `updateBoundLayout` and `setStatusIcon`, and written only through
     * `setConnected`.
     */
    var connected = false
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // `attachToParent` is false because the fragment framework adds the returned root to the
        // container.
        val binding = FragmentMainHeaderBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views; a later `!!` access throws until a new view is
        // created.
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.btnBindNow.setOnClickListener { _ -> onBindNowClick?.invoke() }
        // The popup menu is anchored to the tapped bound layout.
        binding!!.layoutBound.setOnClickListener { v -> showMenu(v) }
        // The adapter is given every `ToolMode` entry. On each change the selection is stored
        // before the callback runs, so the callback sees the fragment already updated.
        val filterAdapter = FilterAdapter(
            items = ToolMode.entries.toList(),
            onFilterChange = { selected ->
                selectedFilters = selected
                onFiltersChanged?.invoke(selected)
            },
        ).also { this.filterAdapter = it }
        val rvFilters = binding!!.rvFilters
        rvFilters.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvFilters.adapter = filterAdapter
        // The spacing comes from a dimension resource and is read in pixels.
        val spacing = rvFilters.resources.getDimensionPixelSize(R.dimen.upload_filter_item_spacing)
        rvFilters.addItemDecoration(SpacingItemDecoration(spacing, 1))
        // The header starts unpaired: the status icon is hidden, the bind tip is shown and the
        // placeholder name and avatar are loaded.
        setConnected(false)
    }

    /**
     * When disconnected, the name shows `device_not_paired` whatever username is passed, and no
     * image data is loaded. When connected, a bitmap takes precedence over the URL, and a blank
     * URL becomes null so the loader shows the fallback. For example, connected with a null bitmap
     * and the URL "  " gives a null model and shows `ic_user`.
     */
    fun updateUserInfo(username: String, avatarUrl: String? = null, avatarBitmap: Bitmap? = null) {
        // Returns quietly when the view is gone, because the host may call this at any time.
        val binding = this.binding ?: return
        binding.tvUsername.text = if (connected) username else getString(R.string.device_not_paired)
        val avatarRes = if (connected) R.drawable.ic_user else R.drawable.ic_avatar_placeholder
        val ivAvatar = binding.ivAvatar
        // Avatar data is only loaded while a device is connected.
        val model = if (!connected) null else avatarBitmap ?: avatarUrl?.takeUnless { TextChecks.isBlank(it) }
        val loader = Coil.imageLoader(ivAvatar.context)
        val request = ImageRequest.Builder(ivAvatar.context)
        request.data(model)
        request.target(ivAvatar)
        // The same drawable is used for the placeholder, the error and the fallback, so a failed
        // or empty load looks the same as a pending one.
        request.placeholder(avatarRes)
        request.error(avatarRes)
        request.fallback(avatarRes)
        request.transformations(CircleCropTransformation())
        // The load is enqueued rather than run here, so the image appears later.
        loader.enqueue(request.build())
    }

    /**
     * The upload filter's sheet (ClickHandler2 kind 6 with its kinds 13/14 and DispatchLambda kind
     * 11): one chip per filter mode but All, and a last chip that stands for all. The chips edit a
     * copy of the selection; reset clears the copy, and apply hands it to the header (the filter
     * label lists the chosen modes in ToolMode order) and to onFiltersChanged, then closes the sheet.
     */
    fun showFilterSheet(binding: FragmentMainHeaderBinding) {
        val context = requireContext()
        val sheet = BottomSheet(context, R.style.BottomSheetTheme)
        val selection = selectedFilters.toMutableSet()
        val sheetView = LayoutInflater.from(context).inflate(R.layout.sheet_library_types, null)
        sheet.setContentView(sheetView)
        sheet.behavior.skipCollapsed = true
        sheet.setOnShowListener { sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED }
        val group = sheetView.findViewById<ChipGroup>(R.id.library_type_choices)!!
        val chips = LinkedHashMap<ToolMode?, Chip>()
        val density = context.resources.displayMetrics.density
        // A checked chip matches its mode; the last chip is checked while nothing is selected.
        val refreshChips = { chips.forEach { (mode, chip) -> chip.isChecked = if (mode == null) selection.isEmpty() else mode in selection } }
        for (mode in ToolMode.entries.filter { it != ToolMode.All } + listOf(null)) {
            val chip = Chip(context, null)
            chip.id = View.generateViewId()
            chip.text = if (mode != null) getString(mode.titleRes) else context.getString(R.string.upload_filter)
            chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_button))
            chip.isCheckable = true
            chip.setEnsureMinTouchTargetSize(true)
            chip.chipCornerRadius = 16.0f * density
            chip.chipStrokeWidth = 0.0f
            // The empty state set matches every state, so it must come after the checked entry.
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0))
            chip.chipBackgroundColor = ColorStateList(states, intArrayOf(Color.parseColor("#EEEFFF"), Color.parseColor("#F4F5F8")))
            chip.setTextColor(ColorStateList(states, intArrayOf(Color.parseColor("#6068EC"), Color.parseColor("#526075"))))
            chip.checkedIconTint = ColorStateList.valueOf(Color.parseColor("#6068EC"))
            chip.setOnClickListener {
                if (mode == null) selection.clear() else if (!selection.remove(mode)) selection.add(mode)
                refreshChips()
            }
            chips[mode] = chip
            group.addView(chip)
        }
        refreshChips()
        sheetView.findViewById<View>(R.id.library_types_reset)!!.setOnClickListener {
            selection.clear()
            refreshChips()
        }
        sheetView.findViewById<View>(R.id.library_types_apply)!!.setOnClickListener {
            val selected = selection.toSet()
            selectedFilters = selected
            binding.uploadFilter.text = TextFormatter.format(
                getString(R.string.upload_filter),
                ToolMode.entries.filter { it in selected }.map { getString(it.titleRes) },
            )
            binding.uploadFilter.isSelected = selected.isNotEmpty()
            onFiltersChanged?.invoke(selected)
            sheet.dismiss()
        }
        sheet.show()
    }

    /** Shows the enterprise account's avatar beside the name already shown. */
    fun setAvatar(avatar: Bitmap?) {
        updateUserInfo(binding?.tvUsername?.text?.toString() ?: return, null, avatar)
    }

    /**
     * The flag is stored first because `updateUserInfo` and `updateBoundLayout` read it during
     * this call.
     */
    fun setConnected(connected: Boolean) {
        this.connected = connected
        binding!!.ivStatus.visibility = if (connected) View.VISIBLE else View.GONE
        if (!connected) {
            // Only the disconnected path resets the user info; after connecting, the host must
            // call `updateUserInfo` with the real name.
            updateUserInfo(getString(R.string.device_not_paired))
        }
        binding!!.cardBindTip.visibility = if (!connected) View.VISIBLE else View.GONE
        updateBoundLayout()
        binding!!.uploadFilter.visibility = if (connected) View.VISIBLE else View.GONE
        binding!!.queueHint.visibility = if (connected) View.VISIBLE else View.GONE
    }

    /**
     * Connected and not searching shows the bound layout, search and category. Disconnected shows
     * only the bound layout. Searching hides all three.
     */
    fun updateBoundLayout() {
        binding!!.layoutBound.visibility = if (searching) View.GONE else View.VISIBLE
        binding!!.queueSearch.visibility = if (!connected || searching) View.GONE else View.VISIBLE
        binding!!.queueCategory.visibility = if (connected && !searching) View.VISIBLE else View.GONE
    }

    fun setStatusIcon(syncing: Boolean) {
        // When disconnected, the icon stays hidden even though its image is still swapped.
        binding!!.ivStatus.visibility = if (connected) View.VISIBLE else View.GONE
        binding!!.ivStatus.setImageResource(
            if (syncing) R.drawable.ic_indicator_syncing else R.drawable.ic_indicator_online,
        )
    }

    /**
     * Builds the queue label, the item-count format and, only when `duration` is above zero, the
     * duration format. A zero or negative duration leaves that part off.
     */
    fun updateQueueHint(count: Int, duration: Int) {
        val binding = this.binding ?: return
        val queueHint = binding.queueHint ?: return
        queueHint.text = "${getString(R.string.queue)} · ${getString(R.string.queue_items_format, count)}" +
            if (duration > 0) getString(R.string.queue_duration_format, duration) else ""
    }

    /**
     * Each opening logs a "settings" event and then rebuilds the items, so the credentials and
     * remote-access state are read fresh every time.
     */
    fun showMenu(anchor: View) {
        Analytics.logPageView(emptyMap<String, Any>(), "settings", null)
        val ctx = requireContext()
        // The unbind entry is only offered when both stored credentials are present.
        val hasCredentials = TokenManager.loadCredentials()?.let {
            !it.auid.isNullOrEmpty() && !it.accessToken.isNullOrEmpty()
        } == true
        // `listOfNotNull` removes the null that stands in for the unbind entry when no credentials
        // are stored.
        val items = listOfNotNull(
            PopMenuItem(
                "accounts",
                R.drawable.ic_at_sign,
                getString(R.string.show_accounts),
                null,
            ),
            if (hasCredentials) {
                PopMenuItem(
                    "unbind",
                    R.drawable.ic_unlink_2,
                    getString(R.string.unbind_pc),
                    null,
                )
            } else {
                null
            },
            PopMenuItem(
                "feedback",
                R.drawable.ic_message_circle_more,
                getString(R.string.feedback),
                // A tap opens the feedback (the handler below); holding the entry exports the logs.
                { onExportLogs?.invoke() },
            ),
            PopMenuItem(
                "connectors",
                R.drawable.ic_chrome,
                getString(
                    if ((requireActivity().application as BrironexApp).remoteAccess.isActive.value) {
                        R.string.browser_connectors_no_count
                    } else {
                        R.string.browser_connectors_empty
                    },
                ),
                null,
            ),
            PopMenuItem(
                "settings",
                R.drawable.ic_settings,
                getString(R.string.settings),
                null,
            ),
            PopMenuItem(
                "about",
                R.drawable.ic_circle_question_mark,
                getString(R.string.about),
                null,
            ),
        )
        // The handler returns true for the ids it dispatches and false for any other id.
        CoroutineLauncher.showPopupMenu(ctx, anchor, items) { item ->
            when (item.id) {
                "accounts" -> {
                    onAccountsClick?.invoke()
                    true
                }
                "unbind" -> {
                    onUnbindClick?.invoke()
                    true
                }
                "feedback" -> {
                    onFeedbackClick?.invoke()
                    true
                }
                "about" -> {
                    onAboutClick?.invoke()
                    true
                }
                "connectors" -> {
                    onConnectorsClick?.invoke()
                    true
                }
                "settings" -> {
                    onSettingsClick?.invoke()
                    true
                }
                else -> false
            }
        }
    }
}
