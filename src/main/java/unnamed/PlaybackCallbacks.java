/*
 * Callback contract for playback start and stop, and for items added or removed, each reported
 * with a BackEventData.
 */
package unnamed;

public interface PlaybackCallbacks {

    void onStart();

    void onItemAdded(BackEventData event);

    void onItemRemoved(BackEventData event);

    void onStop();
}
