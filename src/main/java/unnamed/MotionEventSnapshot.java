/*
 * Captures a MotionEvent's event time and masked action, with the pointer-index bits stripped, as
 * immutable fields.
 */
package unnamed;

import android.view.MotionEvent;

public final class MotionEventSnapshot {
    public final long time;
    public final int action;

    public MotionEventSnapshot(MotionEvent motionEvent) {
        this.time = motionEvent.getEventTime();
        this.action = motionEvent.getActionMasked();
    }
}
