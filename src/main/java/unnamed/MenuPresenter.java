/*
 * Contract for a menu presenter that is initialized with a menu, shows and updates its view,
 * expands and collapses items, and handles submenu and overflow changes.
 */
package unnamed;

import android.content.Context;

public interface MenuPresenter {

    boolean selectSubMenu(SubMenuData subMenu);

    boolean collapseItem(MenuItemData item);

    boolean expandItem(MenuItemData item);

    void initialize(Context context, MenuData menu);

    boolean isShowing();

    void setCallback(PresenterCallback callback);

    void setOverflowOpen(MenuData menu, boolean overflowOpen);

    void updateMenuView();
}
