/*
 * Runs a Runnable on the next display frame through the calling thread's Choreographer, so that
 * thread needs a Looper.
 */
package unnamed;

import android.view.Choreographer;

public abstract class ChoreographerUtils {

   public static void postFrameRunnable(Runnable callback) {
       Choreographer choreographer = Choreographer.getInstance();
       choreographer.postFrameCallback(frameTimeNanos -> callback.run());
   }
}
