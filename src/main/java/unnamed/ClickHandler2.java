/*
 * Dispatches one of fifteen unrelated click actions chosen by kind, casting target and payload to
 * whatever that case needs. Kind 6, kind 13 and the default case work together. Kind 6 builds a
 * mode filter sheet that holds a copy of the fragment's selection. It then installs a kind 13
 * listener that clears that copy and a default-case listener that hands it to the apply callback.
 */
package unnamed;

import java.util.Collections;
import ai.brironex.MainActivity;
import ai.brironex.data.model.NoteItem;
import ai.brironex.databinding.FragmentMainHeaderBinding;
import ai.brironex.databinding.ItemPopMenuBinding;
import ai.brironex.ui.main.MainHeaderFragment;
import ai.brironex.ui.widget.ActionNoticeView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Selects the case in onClick, and kinds 14 and above all fall to the default branch. target
     * and payload must match the types that case casts to, or the click throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The arguments come in the order target, kind, payload.
     */
    public ClickHandler2(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (i) {
            case 0: {
                ActionNoticeView noticeView = (ActionNoticeView) obj2;
                Action0 onHidden = (Action0) obj;
                // The pending hide is cancelled so the delayed runnable does not fire after this
                // manual dismissal; 8 is View.GONE.
                noticeView.removeCallbacks(noticeView.hideRunnable);
                noticeView.setVisibility(8);
                onHidden.invoke();
                return;
            }
            case 1: {
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = (ClickableViewHolder) obj2;
                ReceiverDispatcher onPositionClick = (ReceiverDispatcher) obj;
                // -1 is RecyclerView.NO_POSITION, seen while the holder is unbound or being
                // removed; such clicks are dropped.
                if (holder.getBindingAdapterPosition() != -1) {
                    onPositionClick.invoke(holder.getBindingAdapterPosition());
                }
                return;
            }
            // Kind 2 (DesktopPdfFragment's menu of the page's file actions) is BindingClickAction.
            case 3:
                ((ResultCallback2) obj2).invoke(((DeviceListItem) obj).key);
                return;
            case 4: {
                ToolMode mode = (ToolMode) obj2;
                ToolModeSelector selector = (ToolModeSelector) obj;
                // Re-selecting the current mode does nothing. The selection is stored before
                // notifyDataSetChanged, so rebound rows and the callback both see the new mode.
                if (mode != selector.selectedMode) {
                    selector.selectedMode = mode;
                    selector.notifyDataSetChanged();
                    selector.onModeSelected.invoke(mode);
                }
                return;
            }
            case 5:
                MainActivity.onChatEntryDestinationClicked$lambda$7((MainActivity) obj2, (NavigationDestination) obj, view);
                return;
            case 6: {
                MainHeaderFragment fragment = (MainHeaderFragment) obj2;
                FragmentMainHeaderBinding binding = (FragmentMainHeaderBinding) obj;
                Context context = fragment.requireContext();
                ArrayList modes = new ArrayList<>();
                // ToolMode.All is skipped, so the sheet offers only concrete modes plus one extra
                // chip.
                EntriesIterator entries = (EntriesIterator) ToolMode.ENTRIES.iterator();
                while (entries.hasNext()) {
                    Object mode = entries.next();
                    if ((ToolMode) mode != ToolMode.All) {
                        modes.add(mode);
                    }
                }
                Set selectedModes = fragment.selectedModes;
                DispatchLambda onApply = new DispatchLambda(fragment, 11, binding);
                BottomSheet sheet = new BottomSheet(context, 2131821277);
                // Edits work on a copy, so fragment.selectedModes stays unchanged until the apply
                // button passes a copy to onApply.
                sheet.selection = CollectionUtils.toMutableSet(selectedModes);
                View sheetView = LayoutInflater.from(context).inflate(2131427493, null);
                sheet.setContentView(sheetView);
                sheet.getBehavior().skipCollapsed = true;
                sheet.setOnShowListener(new SheetShowListener(sheet, 2));
                ViewGroup group = (ChipGroup) sheetView.findViewById(2131231097);
                LinkedHashMap chips = new LinkedHashMap<>();
                float density = context.getResources().getDisplayMetrics().density;
                // A null entry stands for the "all" chip.
                for (Object mode : CollectionUtils.plusAll(modes, Collections.singletonList(null))) {
                    Chip chip = new Chip(context, null);
                    chip.setId(View.generateViewId());
                    String label;
                    if (mode != null) {
                        label = fragment.getString(((ToolMode) mode).titleRes);
                    } else {
                        label = context.getString(2131755332);
                    }
                    chip.setText(label);
                    ViewStyles.applyColor(chip, 2131100755);
                    chip.setCheckable(true);
                    chip.setEnsureMinTouchTargetSize(true);
                    chip.setChipCornerRadius(16.0F * density);
                    chip.setChipStrokeWidth(0.0F);
                    // The empty state set matches every state, so it must come after the checked
                    // entry to act as the fallback.
                    int[][] backgroundStates = {{android.R.attr.state_checked}, new int[0]};
                    int[] backgroundColors = {Color.parseColor("#EEEFFF"), Color.parseColor("#F4F5F8")};
                    chip.setChipBackgroundColor(new ColorStateList(backgroundStates, backgroundColors));
                    int[][] textStates = {{android.R.attr.state_checked}, new int[0]};
                    int[] textColors = {Color.parseColor("#6068EC"), Color.parseColor("#526075")};
                    chip.setTextColor(new ColorStateList(textStates, textColors));
                    chip.setCheckedIconTint(ColorStateList.valueOf(Color.parseColor("#6068EC")));
                    chip.setOnClickListener(new ChipToggleListener(mode, sheet, modes, chips));
                    // Chips are keyed by their mode, null included, so refreshChips can set each
                    // chip's checked state from the selection.
                    chips.put(mode, chip);
                    group.addView(chip);
                }
                // Sets the initial checked states from the copied selection.
                BottomSheet.refreshChips(chips, sheet);
                // The clear and apply buttons reuse this class as kinds 13 and 14, sharing the
                // sheet and chip map built here.
                sheetView.findViewById(2131231099).setOnClickListener(new ClickHandler2(sheet, 13, chips));
                sheetView.findViewById(2131231098).setOnClickListener(new ClickHandler2(onApply, 14, sheet));
                sheet.show();
                return;
            }
            case 7: {
                MessageDialog dialog = (MessageDialog) obj2;
                Action0 action = (Action0) obj;
                // Dismissed first, so the dialog is gone whatever the action does or throws.
                dialog.dismiss();
                action.invoke();
                return;
            }
            case 8: {
                NoteListAdapter adapter = (NoteListAdapter) obj2;
                NoteItem item = (NoteItem) obj;
                MenuHandle openMenu = adapter.openMenu;
                if (openMenu != null) {
                    // Any open menu is closed before the item callback; each step is skipped when
                    // its value is null.
                    openMenu.close();
                }
                ResultCallback2 onItemClick = adapter.onItemClick;
                if (onItemClick != null) {
                    onItemClick.invoke(item);
                }
                return;
            }
            case 9: {
                PopupWindow window = (PopupWindow) obj2;
                FileAction action = (FileAction) obj;
                window.dismiss();
                // Same order as kind 7: the popup is dismissed before the chosen action runs.
                action.onSelected.invoke();
                return;
            }
            case 10: {
                PopMenuAdapter adapter = (PopMenuAdapter) obj2;
                PopMenuItem item = (PopMenuItem) obj;
                // The selection is reported before the adapter's dismiss callback runs.
                adapter.onItemSelected.invoke(item);
                adapter.onDismiss.invoke();
                return;
            }
            case 11: {
                RecordingSetupDialog dialog = (RecordingSetupDialog) obj2;
                TextView label = (TextView) obj;
                // Marked touched as soon as the picker opens, even if no mode is then chosen.
                dialog.settings.touched = true;
                Context context = dialog.getContext();
                DialogBuilder builder = new DialogBuilder(context, 0, false);
                DialogParams params = (DialogParams) builder.params;
                params.title = params.context.getText(2131755652);
                EnumEntryList modes = RecordingMode.ENTRIES;
                ArrayList labels = new ArrayList<>(CollectionUtils.collectionSizeOf(modes));
                EntriesIterator entries = (EntriesIterator) modes.iterator();
                while (entries.hasNext()) {
                    // Labels follow the order of RecordingMode.ENTRIES, so list positions in the
                    // dialog line up with entry indices for ModeChoiceListener.
                    labels.add(dialog.labelFor((RecordingMode) entries.next()));
                }
                CharSequence[] items = (CharSequence[]) labels.toArray(new String[0]);
                // The index of the current mode pre-checks that mode in the single-choice list.
                int checkedIndex = modes.indexOf((RecordingMode) dialog.settings.mode);
                ModeChoiceListener listener = new ModeChoiceListener(dialog, modes, label);
                params.items = items;
                params.listener = listener;
                params.checkedItem = checkedIndex;
                params.singleChoice = true;
                AppDialog created = builder.create();
                created.show();
                // Kept on the dialog so the open picker can be reached later.
                dialog.activeDialog = created;
                return;
            }
            case 12: {
                StateButton button = (ToggleHost) obj2;
                View.OnClickListener listener = (View.OnClickListener) obj;
                // The wrapped listener runs first, and only then is the button set to state 1.
                listener.onClick(view);
                button.setState(1);
                return;
            }
            case 13: {
                BottomSheet sheet = (BottomSheet) obj2;
                LinkedHashMap chips = (LinkedHashMap) obj;
                ((Set) sheet.selection).clear();
                // Clearing the shared set and refreshing updates every chip at once; nothing
                // reaches the fragment until the apply button is pressed.
                BottomSheet.refreshChips(chips, sheet);
                return;
            }
            default: {
                DispatchLambda onApply = (DispatchLambda) obj2;
                BottomSheet sheet = (BottomSheet) obj;
                // Kind 14: the selection is copied into a new set and handed over before the sheet
                // is dismissed.
                onApply.invoke(CollectionUtils.toSet((Set) sheet.selection));
                sheet.dismiss();
                return;
            }
        }
    }
}
