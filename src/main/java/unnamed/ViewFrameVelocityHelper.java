/*
 * Passes a frame content velocity to the view; if the call fails to link at runtime, the
 * LinkageError is swallowed and nothing happens.
 */
package unnamed;

import android.view.View;

public abstract class ViewFrameVelocityHelper {

    public static void setFrameVelocity(final View view, final float frameContentVelocity) {
        try {
            view.setFrameContentVelocity(frameContentVelocity);
        }
        catch (final LinkageError linkageError) {}
    }
}
