/*
 * Handles clicks for several controls of a library screen, with the behavior chosen by the action
 * code fixed at construction and applied to state shared through HomeLibraryController. Action 0
 * syncs the view model with the filter toggle and then focuses the search field with the soft
 * keyboard. Action 1 either loads choice options or shows a single-choice dialog over them. Action
 * 2 builds and shows a sheet dialog of checkable chips for filter kinds, and any other action
 * submits the search text when a search context exists.
 */
package unnamed;

import java.util.Collections;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class PickerClickListener implements View.OnClickListener {
    public final int action;
    public final HomeLibraryController controller;

    public PickerClickListener(HomeLibraryController homeLibraryController, int i) {
        this.action = i;
        this.controller = homeLibraryController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                FilterState filterState = this.controller.viewModel;
                View view2 = this.controller.searchField;
                boolean isChecked = this.controller.filterToggle.isChecked();
                FilterUiState filterUiState = filterState.uiState;
                // The state is replaced only when filtering is enabled, nothing is busy and the
                // toggle's checked value actually differs, so a click that changes nothing does
                // not cancel a running search.
                if (filterUiState.enabled && !filterUiState.busy && filterUiState.checked != isChecked) {
                    // Any search in progress is cancelled and the query emptied before the new
                    // state is published.
                    filterState.cancelSearch();
                    filterState.query = "";
                    filterState.setState(FilterUiState.copy(filterState.uiState, isChecked, null, false, false, null, null, null, null, 110));
                }
                // Focus and the keyboard are requested on every click, even when the state was
                // left unchanged.
                view2.requestFocus();
                Object systemService = this.controller.activity.getSystemService("input_method");
                systemService.getClass();
                ((InputMethodManager) systemService).showSoftInput(view2, 1);
                break;
            case 1:
                FilterState filterState2 = this.controller.viewModel;
                FilterUiState filterUiState2 = filterState2.uiState;
                if (!filterUiState2.busy) {
                    // With no options yet, the click starts a load and refresh instead of opening
                    // the dialog, so the dialog appears only on a later click once options are
                    // present.
                    if (filterUiState2.options.isEmpty()) {
                        filterState2.loadOptions();
                        filterState2.refresh();
                        break;
                    } else {
                        List list = filterState2.uiState.options;
                        BaseActivity baseActivity = this.controller.activity;
                        DialogBuilder builder = new DialogBuilder(baseActivity);
                        DialogParams params = (DialogParams) builder.params;
                        params.title = params.context.getText(2131755188);
                        // Labels are copied in list order, so dialog item i is list element i, and
                        // the same list is handed to OptionSelectListener.
                        int capacity = CollectionUtils.collectionSizeOrDefault(list);
                        ArrayList arrayList = new ArrayList(capacity);
                        Iterator labels = list.iterator();
                        while (labels.hasNext()) {
                            arrayList.add(((ChoiceOption) labels.next()).label);
                        }
                        String[] strArr = (String[]) arrayList.toArray(new String[0]);
                        // Linear search for the selected id, where the first match gives the
                        // checked position. For example, a selectedId equal to the third option's
                        // id gives 2, and no match gives -1.
                        Iterator it = list.iterator();
                        int i2 = 0;
                        int i;
                        while (true) {
                            if (it.hasNext()) {
                                if (((ChoiceOption) it.next()).id.equals(filterState2.uiState.selectedId)) {
                                    i = i2;
                                    break;
                                }
                                i2++;
                            } else {
                                i = -1;
                                break;
                            }
                        }
                        OptionSelectListener listener = new OptionSelectListener(this.controller, list);
                        params.items = strArr;
                        params.onClickListener = listener;
                        params.checkedItem = i;
                        params.isSingleChoice = true;
                        // The only button added is a negative one with no listener, so a choice is
                        // handled through the item listener.
                        builder.setNegativeButton(2131755102, null);
                        builder.create().show();
                        break;
                    }
                }
                break;
            case 2: {
                // The keyboard is hidden and any open dialog dismissed before the new sheet
                // replaces controller.dialog at the end.
                this.controller.hideKeyboard();
                BaseDialog currentDialog = this.controller.dialog;
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                BaseActivity activity = this.controller.activity;
                Set selectedFilters = this.controller.viewModel.uiState.selectedFilters;
                ControllerCallback callback = new ControllerCallback(this.controller, 2);
                FilterSheetDialog sheet = new FilterSheetDialog(activity, 2131821204);
                sheet.selection = ListUtils.toMutableSet(selectedFilters);
                View content = LayoutInflater.from(activity).inflate(2131493013, null);
                sheet.setContentView(content);
                sheet.getBehavior().skipCollapsed = true;
                sheet.setOnShowListener(new DialogShowListener(sheet, 2));
                ViewGroup group = (ChipGroup) content.findViewById(2131296582);
                // LinkedHashMap keeps the chips in creation order, keyed by filter kind, with null
                // as the key of the extra chip. Each chip's listener gets this same map while it
                // is still being filled, so the map holds every chip only once the loop ends.
                LinkedHashMap chips = new LinkedHashMap();
                float density = activity.getResources().getDisplayMetrics().density;
                List extra = Collections.singletonList(null);
                // One chip per filter kind, plus a final chip for "none" (null).
                for (FilterKind filterKind : (ArrayList<FilterKind>) ListUtils.plus(FilterKind.ALL, extra)) {
                    Chip chip = new Chip(activity, null);
                    chip.setId(View.generateViewId());
                    String text;
                    if (filterKind != null) {
                        text = FilterLabels.displayName(filterKind, activity);
                    } else {
                        text = activity.getString(2131755212);
                    }
                    chip.setText(text);
                    chip.setCheckable(true);
                    chip.setEnsureMinTouchTargetSize(true);
                    // Density converts 16 dp to pixels. For example, a density of 2.0 gives a 32
                    // px corner radius.
                    chip.setChipCornerRadius(16.0F * density);
                    chip.setChipStrokeWidth(0.0F);
                    // ColorStateList picks the first matching entry, so the checked state must
                    // come first, and the empty state set then matches every other state.
                    int[][] backgroundStates = {{android.R.attr.state_checked}, new int[0]};
                    int[] backgroundColors = {Color.parseColor("#EEEFFF"), Color.parseColor("#F4F5F8")};
                    chip.setChipBackgroundColor(new ColorStateList(backgroundStates, backgroundColors));
                    int[][] textStates = {{android.R.attr.state_checked}, new int[0]};
                    int[] textColors = {Color.parseColor("#6068EC"), Color.parseColor("#526075")};
                    chip.setTextColor(new ColorStateList(textStates, textColors));
                    chip.setCheckedIconTint(ColorStateList.valueOf(Color.parseColor("#6068EC")));
                    chip.setOnClickListener(new ChipToggleListener(filterKind, sheet, chips));
                    chips.put(filterKind, chip);
                    group.addView(chip);
                }
                // Called once after the loop, so the map it receives already holds every chip,
                // including the null entry.
                FilterSheetDialog.syncChips(chips, sheet);
                // The two buttons get SheetClickListeners with different action codes: one works
                // on the sheet and the chip map, the other on the controller callback and the
                // sheet.
                content.findViewById(2131296585).setOnClickListener(new SheetClickListener(sheet, 2, chips));
                content.findViewById(2131296584).setOnClickListener(new SheetClickListener(callback, 3, sheet));
                sheet.show();
                // Stored so that the next action 2 click dismisses this sheet before opening
                // another.
                this.controller.dialog = sheet;
                break;
            }
            default:
                FilterState filterState3 = this.controller.viewModel;
                // The click does nothing without a search context. Otherwise the keyboard is
                // hidden and the field's current text is submitted as it is.
                if (filterState3.uiState.searchContext != null) {
                    this.controller.hideKeyboard();
                    filterState3.submitQuery(this.controller.searchField.getText().toString());
                    break;
                }
                break;
        }
    }
}
