/*
 * Callback for a connection opening, closing or failing, with no arguments.
 */
package unnamed;

public interface ConnectionListener {
    void onOpen();
    void onClose();
    void onFailure();
}
