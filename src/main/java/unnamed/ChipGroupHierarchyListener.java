/*
 * Keeps a ChipGroup's selection state in step with its child chips. A chip added directly to the
 * group gets an id if it lacks one. It is then registered by id, pushed into the state if already
 * checked, and given an internal check listener. A removed chip is unwired and dropped from both
 * the id map and the checked set. Every call, for chips or other views, is then forwarded to the
 * optional onHierarchyChangeListener.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.HashMap;
import java.util.HashSet;

public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final ChipGroup chipGroup;
    public ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener;

    public ChipGroupHierarchyListener(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewAdded(View view, View view2) {
        ChipGroup chipGroup = this.chipGroup;
        // Only direct children of this group are tracked, since view must be the group itself.
        if (view == chipGroup && (view2 instanceof Chip)) {
            // -1 is View.NO_ID. An unset id would break the id-keyed map, so a generated one is
            // assigned first.
            if (view2.getId() == -1) {
                view2.setId(View.generateViewId());
            }
            ChipSelectionState chipSelectionState = chipGroup.Q;
            Chip chip = (Chip) view2;
            ((HashMap) chipSelectionState.chipsById).put(chip.getId(), chip);
            // A chip that arrives already checked is registered as checked right away, not only
            // when its state later changes.
            if (chip.isChecked()) {
                chipSelectionState.checkChip(chip);
            }
            chip.setInternalOnCheckedChangeListener(new TaggedHolder(chipSelectionState, 13));
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.onHierarchyChangeListener;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewAdded(view, view2);
        }
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewRemoved(View view, View view2) {
        ChipGroup chipGroup = this.chipGroup;
        if (view == chipGroup && (view2 instanceof Chip)) {
            ChipSelectionState chipSelectionState = chipGroup.Q;
            chipSelectionState.getClass();
            Chip chip = (Chip) view2;
            // Clearing the listener first means later checks on the detached chip no longer reach
            // the selection state.
            chip.setInternalOnCheckedChangeListener(null);
            ((HashMap) chipSelectionState.chipsById).remove(Integer.valueOf(chip.getId()));
            ((HashSet) chipSelectionState.checkedIds).remove(chip.getId());
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.onHierarchyChangeListener;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewRemoved(view, view2);
        }
    }
}
