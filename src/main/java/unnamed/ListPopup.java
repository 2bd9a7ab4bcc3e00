/*
 * Popup holding a ListView that callers can show, dismiss and query.
 */
package unnamed;

import android.widget.ListView;

public interface ListPopup {
    boolean isShowing();

    void dismiss();

    ListView getListView();

    void show();
}
