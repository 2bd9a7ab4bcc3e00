/*
 * Drives the library panel on the main screen. The constructor looks up the panel's views, builds
 * a repository and a FilterState, binds the FilterState's stateChangeHandler to render, wires the
 * input, toggle, clear, chip and status listeners, and then renders once. Each render turns a
 * FilterUiState into view visibility, hint text, chip and toggle labels, status text and adapter
 * contents, and then calls onRendered. refreshIfNeeded and checkAuidChanged both read the "auid"
 * string from AuthStore.storage, so that storage must be initialized before the controller is
 * built. dismissDropdown is the single path that closes the panel, clears the search text and
 * resets the FilterState.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import androidx.transition.TransitionManager;
import androidx.transition.Transition;
import androidx.transition.AutoTransition;

import ai.brironex.MainActivity;
import ai.brironex.R;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;

import java.util.Iterator;
import java.util.List;

public final class HomeLibraryController {
    public final BaseActivity activity;
    public final RecyclerView recyclerView;
    public final Callback2 onRendered;
    public final DispatchTask2 onEmpty;
    public final HomeLibraryRepository repository;
    public final FilterState viewModel;
    public final SpacingDecoration spacingDecoration;
    public final HomeLibraryAdapter adapter;
    /**
     * When true, refreshIfNeeded returns at once; no method in this class changes it, so code that
     * holds the controller sets it.
     */
    public boolean refreshPaused;
    /**
     * The dropdown dialog currently open, if any; dismissDropdown dismisses it and sets this back
     * to null.
     */
    public DropdownDialog dialog;
    public final View panelView;
    public final EditText searchField;
    public final View clearButton;
    public final ToggleButton filterToggle;
    public final View selectedBanner;
    public final TextView statusText;
    /**
     * The "auid" value read at construction or at the last detected change; checkAuidChanged
     * compares the stored value against it.
     */
    public String cachedUserId;

    /**
     * Fails at once if AuthStore.storage is null: the throw null line raises a
     * NullPointerException if Errors.illegalState returns, so construction never continues without
     * storage.
     */
    public HomeLibraryController(MainActivity activity, RecyclerView recyclerView, Callback2 onRendered, DispatchTask2 onEmpty) {
        super();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.onRendered = onRendered;
        this.onEmpty = onEmpty;
        this.panelView = activity.findViewById(R.id.libraryPanel);
        this.searchField = (EditText)activity.findViewById(R.id.libraryPanelInput);
        this.clearButton = activity.findViewById(R.id.libraryPanelClear);
        this.filterToggle = (ToggleButton)activity.findViewById(R.id.libraryPanelFilter);
        this.selectedBanner = activity.findViewById(R.id.libraryPanelSelected);
        this.statusText = (TextView)activity.findViewById(R.id.libraryPanelStatus);
        RecyclerView listView = (RecyclerView)activity.findViewById(R.id.libraryPanelList);
        MMKV storage = AuthStore.storage;
        if (storage == null) {
            Errors.illegalState("SecureStorage not initialized. Call init() first.");
            throw null;
        }
        this.cachedUserId = storage.decodeString("auid");
        this.repository = new HomeLibraryRepository(ChatHubClient.Companion.getInstance(activity));
        this.viewModel = new FilterState(new IndexedCallback(this, 13));
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts 48 dp to pixels using the screen density; for example, a density of 2.0 gives
        // 96 px.
        this.spacingDecoration = new SpacingDecoration(48.0f * density);
        this.adapter = new HomeLibraryAdapter(new HomeLibraryFunction(this, 0));

        // A vertical, non-reversed list layout for the panel's list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, 1, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(this.adapter);
        // From here on, every state change in the FilterState is passed to render.
        this.viewModel.stateChangeHandler = new BoundMethodReference(1, this, HomeLibraryController.class, "render", "render(Lai/brironex/ui/main/HomeLibraryState;)V", 0, 0);
        this.searchField.setOnEditorActionListener(new SearchActionListener(this));

        CallbackTextWatcher watcher = new CallbackTextWatcher(this, 1);
        this.searchField.addTextChangedListener(watcher);
        ToggleButton toggle = this.filterToggle;
        HomeLibraryClickListener toggleListener = new HomeLibraryClickListener(this, 0);
        toggle.setOnClickListener(toggleListener);
        View clear = this.clearButton;
        HomeLibraryClickListener clearListener = new HomeLibraryClickListener(this, 1);
        clear.setOnClickListener(clearListener);
        View filterChip = activity.findViewById(R.id.libraryPanelFilterChip);
        HomeLibraryClickListener chipListener = new HomeLibraryClickListener(this, 2);
        filterChip.setOnClickListener(chipListener);
        TextView status = this.statusText;
        HomeLibraryClickListener statusListener = new HomeLibraryClickListener(this, 3);
        status.setOnClickListener(statusListener);
        // The first render makes the views match the starting state before any change arrives.
        this.render(this.viewModel.state);
    }

    /**
     * When Intrinsics.areEqual reports that the stored "auid" no longer matches the cached one, closes the panel
     * and then caches the new id. This keeps the previous account's results off screen. If storage
     * is missing, nothing is closed.
     */
    public final void checkAuidChanged() {
        String previousAuid = this.cachedUserId;
        MMKV storage = AuthStore.storage;
        if (storage == null) {
            Errors.illegalState("SecureStorage not initialized. Call init() first.");
            return;
        }
        if (Intrinsics.areEqual(previousAuid, storage.decodeString("auid"))) {
            return;
        } else {
            this.dismissDropdown();
            MMKV current = AuthStore.storage;
            if (current == null) {
                Errors.illegalState("SecureStorage not initialized. Call init() first.");
                return;
            }
            this.cachedUserId = current.decodeString("auid");
        }
    }

    /**
     * Returns false and changes nothing when the panel is already closed. Otherwise it dismisses
     * the dialog, hides the keyboard, empties the field and resets the FilterState, then returns
     * true.
     */
    public final boolean dismissDropdown() {
        if (!this.viewModel.state.panelOpen) {
            return false;
        } else {
            BaseDialog openDialog = this.dialog;
            if (openDialog != null) {
                openDialog.dismiss();
            }

            this.dialog = null;
            this.hideKeyboard();
            EditText field = this.searchField;
            field.setText((CharSequence)"");
            this.viewModel.reset();
            return true;
        }
    }

    /**
     * Maps an error code to a localized string. "desktop_offline" and "desktop_unavailable" share
     * the offline message, "desktop_unbound" shows the fallback title, and any other code gets the
     * load-failed text. A null code would throw in the string switch, so render calls this only
     * after checking errorCode is non-null.
     */
    public final String getErrorText(String errorCode) {
        int resId;
        switch (errorCode) {
            case "desktop_changed":
                resId = R.string.hub_device_error_changed;
                break;
            case "timeout":
                resId = R.string.hub_device_error_timeout;
                break;
            case "desktop_offline":
                resId = R.string.hub_device_error_offline;
                break;
            case "desktop_unavailable":
                resId = R.string.hub_device_error_offline;
                break;
            case "credits":
                resId = R.string.hub_device_error_credits;
                break;
            case "ai_unsupported":
                resId = R.string.hub_device_error_unsupported;
                break;
            case "desktop_unbound":
                resId = R.string.hub_device_fallback_title;
                break;
            default:
                resId = R.string.hub_device_error_load_failed;
                break;
        }

        String text = this.activity.getString(resId);
        return text;
    }

    /**
     * True whenever the state holds an item list, even an empty one; only a null list counts as no
     * selection.
     */
    public final boolean hasSelectedDevice() {
        return this.viewModel.state.items != null;
    }

    /**
     * Closes the soft keyboard for the search field's window and drops the field's focus.
     */
    public final void hideKeyboard() {
        Object service = this.activity.getSystemService("input_method");
        InputMethodManager inputMethodManager = (InputMethodManager)service;
        EditText field = this.searchField;
        inputMethodManager.hideSoftInputFromWindow(field.getWindowToken(), 0);
        field.clearFocus();
    }

    /**
     * Does nothing while paused or while the panel is open. Otherwise a non-blank "auid" starts a
     * FilterState load, and a null or blank one calls onEmpty. For example, an "auid" of only
     * spaces counts as blank, so onEmpty runs.
     */
    public final void refreshIfNeeded() {
        if (this.refreshPaused) {
            return;
        } else {
            boolean panelOpen = this.viewModel.state.panelOpen;
            if (panelOpen) {
                return;
            } else {
                MMKV storage = AuthStore.storage;
                if (storage == null) {
                    Errors.illegalState("SecureStorage not initialized. Call init() first.");
                    return;
                }
                String currentAuid = storage.decodeString("auid");
                if (currentAuid != null && !StringsKt.isBlank(currentAuid)) {
                    this.viewModel.load();
                    return;
                } else {
                    this.onEmpty.invoke();
                    return;
                }
            }
        }
    }

    public final void render(FilterUiState state) {
        View panel = this.panelView;
        boolean panelVisible = panel.getVisibility() == 0;
        // The 180 ms AutoTransition starts only when the panel's visibility differs from
        // state.panelOpen, so renders that change nothing else do not animate.
        if (panelVisible != state.panelOpen) {
            ViewGroup host = (ViewGroup)this.activity.findViewById(R.id.libraryPanelHost);
            Transition transition = new AutoTransition();
            transition.setDuration(180L);
            TransitionManager.beginDelayedTransition(host, transition);
            panel.setVisibility(state.panelOpen ? 0 : 8);
        }

        // The empty view and the selected banner are mutually exclusive and are driven by whether
        // items is null.
        this.activity.findViewById(R.id.libraryPanelEmpty).setVisibility(!this.hasSelectedDevice() ? 0 : 8);
        this.selectedBanner.setVisibility(this.hasSelectedDevice() ? 0 : 8);
        View clear = this.clearButton;
        clear.setEnabled(!state.refreshing);
        String placeholder;
        // Picks the hint in this order: the refreshing text, then the error text when there is no
        // item list, then the browse or search hint naming the selected desktop.
        if (state.refreshing) {
            placeholder = this.activity.getString(R.string.hub_device_placeholder_refreshing);
        } else if (state.errorCode != null && !this.hasSelectedDevice()) {
            placeholder = this.getErrorText(state.errorCode);
        } else {
            int placeholderRes = !state.searchMode ? R.string.hub_device_placeholder_browse : R.string.hub_device_placeholder_search;
            Iterator iterator = state.desktops.iterator();

            Object candidate;
            // A linear search for the desktop whose id equals selectedDesktopId. When nothing
            // matches, candidate ends up null and the fallback title is used as the name.
            do {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }

                candidate = iterator.next();
            } while(!((LibraryDesktopEntry)candidate).id.equals(state.selectedDesktopId));

            LibraryDesktopEntry selectedEntry = (LibraryDesktopEntry)candidate;
            String placeholderName;
            if (selectedEntry != null) {
                placeholderName = selectedEntry.name;
            } else {
                placeholderName = this.activity.getString(R.string.hub_device_fallback_title);
            }

            placeholder = this.activity.getString(placeholderRes, placeholderName);
        }

        EditText field = this.searchField;
        field.setHint((CharSequence)placeholder);
        // The clear button is described by the fallback title plus the hint that was just set, so
        // the description follows the same order as the hint.
        String desc = this.activity.getString(R.string.hub_device_fallback_title) + ": " + field.getHint();
        clear.setContentDescription((CharSequence)desc);
        TextView filterChip = (TextView)this.activity.findViewById(R.id.libraryPanelFilterChip);
        filterChip.setEnabled(!state.refreshing);
        filterChip.setSelected(!state.selectedKinds.isEmpty());
        String label;
        // The label depends on how many kinds are selected: 0 shows the "all" text, 1 shows that
        // kind's display name, and for example 3 shows the "selected" string with the count 3.
        switch (state.selectedKinds.size()) {
            case 0:
                label = this.activity.getString(R.string.hub_library_filter_all);
                break;
            case 1:
                label = MediaTypes.displayName((StatusKind) nr.o0(state.selectedKinds), this.activity);
                break;
            default:
                label = this.activity.getString(R.string.hub_library_filter_selected, Integer.valueOf(state.selectedKinds.size()));
        }

        filterChip.setText((CharSequence)(label + " ▾"));
        String chipText;
        if (!state.selectedKinds.isEmpty()) {
            // When kinds are selected, the chip's description is built by nr.v0 with a
            // HomeLibraryFunction; otherwise it repeats the visible label.
            chipText = nr.v0(state.selectedKinds, null, null, null, new HomeLibraryFunction(this, 1), 31);
        } else {
            chipText = label;
        }

        filterChip.setContentDescription((CharSequence)chipText);
        ToggleButton toggle = this.filterToggle;
        toggle.setChecked(state.searchMode);
        toggle.setEnabled(!state.refreshing);
        String toggleDescription = this.activity.getString(state.searchMode ? R.string.hub_library_search_enabled : R.string.hub_library_search_disabled);
        toggle.setContentDescription((CharSequence)toggleDescription);
        // The toggle is dimmed to 0.4 alpha while disabled, which happens only while refreshing.
        toggle.setAlpha(toggle.isEnabled() ? 1.0F : 0.4F);
        View skeleton = this.activity.findViewById(R.id.libraryPanelLoadingSkeleton);
        int visibility = !state.loading ? 8 : 0;
        skeleton.setVisibility(visibility);
        List items = state.items;
        String statusLabel;
        // Picks the status text in this order: loading (searching or loading), then error plus the
        // reload hint joined by " · ", then a non-empty list, then the empty message. In browse
        // mode, 100 or more items use the fixed loaded_100 text; for example, 150 items show that
        // text and 42 items show the loaded text with 42.
        if (state.loading) {
            statusLabel = this.activity.getString(state.searchMode ? R.string.hub_device_status_searching : R.string.hub_device_status_loading);
        } else if (state.errorCode != null) {
            statusLabel = this.getErrorText(state.errorCode) + " · " + this.activity.getString(R.string.hub_device_hint_reload);
        } else if (items != null && !items.isEmpty()) {
            if (state.searchMode) {
                statusLabel = this.activity.getString(R.string.hub_device_show_matches, Integer.valueOf(items.size()));
            } else if (items.size() >= 100) {
                statusLabel = this.activity.getString(R.string.hub_device_status_loaded_100);
            } else {
                statusLabel = this.activity.getString(R.string.hub_device_status_loaded, Integer.valueOf(items.size()));
            }
        } else {
            statusLabel = this.activity.getString(R.string.hub_device_status_empty);
        }

        TextView status = this.statusText;
        status.setText((CharSequence)statusLabel);
        // A null list is replaced by an empty one so the adapter never holds null.
        if (items == null) {
            items = CollectionsKt.emptyList();
        }

        HomeLibraryAdapter listAdapter = this.adapter;
        // The adapter is rebound only when Intrinsics.areEqual reports a different list, which avoids a full
        // redraw on every render.
        if (!Intrinsics.areEqual(listAdapter.items, items)) {
            listAdapter.items = items;
            listAdapter.notifyDataSetChanged();
        }

        // The callback runs at the end of every render, after every view has been updated.
        this.onRendered.invoke();
    }
}
