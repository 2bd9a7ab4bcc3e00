/*
 * Callbacks a popup menu model sends when an entry gains focus or is selected.
 */
package unnamed;

import android.view.MenuItem;

public interface PopupMenuCallback {

    void onItemFocused(PopupMenuModel menu, MenuEntry entry);

    void onMenuItemSelected(PopupMenuModel menu, MenuItem item);

}
