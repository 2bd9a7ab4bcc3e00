/*
 * Contract to process or intercept MotionEvents and to switch touch handling on or off.
 */
package unnamed;

import android.view.MotionEvent;

public interface TouchEventHandler {
   void processTouch(MotionEvent event);

   boolean interceptTouch(MotionEvent event);

   void setTouchEnabled(boolean enabled);
}
