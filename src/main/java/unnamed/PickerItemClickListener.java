/*
 * Stores the clicked picker item on its owner and dismisses it, acting only on the first click
 * before the owner is dismissed.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class PickerItemClickListener implements AdapterView.OnItemClickListener {
    public final RecordingFinish owner;
    public PickerItemClickListener(RecordingFinish owner) { this.owner = owner; }
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one, so row 1 selects the first choice.
        SessionStateResult item = SessionStateResult.getEntries().get(position - 1);
        RecordingFinish f = owner;
        if (!f.dismissed && f.choice == null) { f.choice = item; f.dismiss(); }
    }
}
