package unnamed;

/**
 * Contract for a popup that shows a list view and can be queried, shown and dismissed.
 */
public interface ListPopup {
    boolean isShowing();

    void dismiss();

    PopupListView getListView();

    void show();
}
