/*
 * Snapshot of a platform BackEvent. Touch position, progress and swipe edge are read once through
 * androidx.activity's Api34Impl at construction and never change.
 */
package unnamed;

import android.window.BackEvent;

import androidx.activity.Api34Impl;

/** Back-swipe progress reported to predictive back callbacks. */
public final class BackEventData {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;

    public BackEventData(BackEvent event) {
        event.getClass();
        Api34Impl backEvent = Api34Impl.INSTANCE;
        this.touchX = backEvent.touchX(event);
        this.touchY = backEvent.touchY(event);
        // Progress of the back gesture as reported by the event.
        this.progress = backEvent.progress(event);
        this.swipeEdge = backEvent.swipeEdge(event);
    }

    @Override
    public final String toString() {
        int n = this.swipeEdge;
        // The text uses the BackEventCompat label and lists all four values.
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + n + '}';
    }
}
