/*
 * Tracks which chip ids are checked and keeps chips' checked flags in line with that set.
 * checkChip and uncheckChip update both the id set and the Chip itself, and return whether the set
 * changed. In single-selection mode checking a chip first unchecks the current one, and a forced
 * uncheck cannot clear the last checked chip. The chip methods cast chipsById to HashMap and
 * checkedIds to HashSet, which only the no-arg constructor supplies.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class ChipSelectionState {
    public final Object chipsById;
    public boolean pendingUpdate;
    public Object groupListener;
    public boolean singleSelection;
    public final Serializable checkedIds;

    public ChipSelectionState(Context context) {
        this.checkedIds = Mode.AUTO;
        this.singleSelection = true;
        ComponentPair pair = new ComponentPair();
        pair.first = new ShapeBase();
        pair.second = new ContentHelper();
        this.groupListener = pair;
        this.pendingUpdate = true;
        this.chipsById = context;
    }

    public boolean checkChip(Chip chip) {
        int id = chip.getId();
        HashSet checked = (HashSet) this.checkedIds;
        // Checking a chip that is already checked does nothing and returns false.
        if (checked.contains(id)) {
            return false;
        }
        // getFirstCheckedId gives -1 unless single selection is on, so only in that mode is a
        // previously checked chip looked up and unchecked.
        Chip chip1 = (Chip) ((HashMap) chipsById).get(getFirstCheckedId());
        if (chip1 != null) {
            uncheckChip(chip1, false);
        }
        boolean add = checked.add(id);
        // Calls setChecked only when the flag differs, so a chip that is already checked is not
        // set again.
        if (!chip.isChecked()) {
            chip.setChecked(true);
        }
        return add;
    }

    public ArrayList getCheckedChipIds(ViewGroup group) {
        // Returns ids in the group's child order, keeping only Chip children whose id is in the
        // set.
        HashSet set = new HashSet((HashSet) checkedIds);
        ArrayList list = new ArrayList();
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            if (childAt instanceof Chip && set.contains(childAt.getId())) {
                list.add(Integer.valueOf(childAt.getId()));
            }
        }
        return list;
    }

    public int getFirstCheckedId() {
        HashSet checked = (HashSet) this.checkedIds;
        if (!singleSelection || checked.isEmpty()) {
            return -1;
        }
        // The id comes from the HashSet iterator. In single-selection mode checkChip keeps at most
        // one id, so there is no ordering question.
        return (Integer) checked.iterator().next();
    }

    public void updateCheckedChips() {
        ViewerAdapter adapter = (ViewerAdapter) this.groupListener;
        if (adapter != null) {
            new HashSet((HashSet) this.checkedIds);
            ChipGroup group = (ChipGroup) adapter.target;
            CheckedChangeListener listener = group.M;
            if (listener != null) {
                group.Q.getCheckedChipIds(group);
                ChipGroup chipGroup = (ChipGroup) ((TaggedHolder) listener).value;
                if (chipGroup.Q.singleSelection) {
                    listener.onCheckedChanged(chipGroup, chipGroup.getCheckedChipId());
                }
            }
        }
    }

    public boolean uncheckChip(Chip chip, boolean force) {
        int id = chip.getId();
        HashSet checked = (HashSet) this.checkedIds;
        if (!checked.contains(id)) {
            return false;
        }
        // A forced uncheck of the only checked chip re-checks it and returns false, so at least
        // one chip stays checked.
        if (force && checked.size() == 1 && checked.contains(id)) {
            chip.setChecked(true);
            return false;
        }
        // The id is removed before the flag is cleared, so the set already excludes this chip when
        // setChecked(false) runs.
        boolean remove = checked.remove(id);
        if (chip.isChecked()) {
            chip.setChecked(false);
        }
        return remove;
    }

    public ChipSelectionState() {
        chipsById = new HashMap<>();
        checkedIds = new HashSet<>();
    }

    public ChipSelectionState(Context chipsById, String checkedIds, RequestCallback groupListener, boolean singleSelection, boolean pendingUpdate) {
        chipsById.getClass();
        groupListener.getClass();
        this.chipsById = chipsById;
        this.checkedIds = checkedIds;
        this.groupListener = groupListener;
        this.singleSelection = singleSelection;
        this.pendingUpdate = pendingUpdate;
    }
}
