/*
 * Callback contract for list item events, where dispatchItem by default forwards straight to
 * handleItem.
 */
package unnamed;

public interface ItemListener {
    default void dispatchItem(ListItem w) {
        handleItem(w);
    }

    void handleItem(ListItem w);

    void handleRemoved(ListItem w);

    void handleChanged(ListItem w);

    void handleError(ListItem w);

    void handleComplete(ListItem w);
}
