/*
 * Callback interface with one method that receives an EventData.
 */
package unnamed;

public interface Listener {
    void onEvent(EventData e);
}
