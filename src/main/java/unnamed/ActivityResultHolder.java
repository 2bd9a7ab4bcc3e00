/*
 * Holds an activity result launcher that is registered on the given activity when the holder is
 * constructed.
 */
package unnamed;

import ai.brironex.MainActivity;

public final class ActivityResultHolder {
   public final ResultLauncher resultLauncher;
   public ErrorHandler callback;

   public ActivityResultHolder(MainActivity activity) {
      ResultLauncher launcher = activity.registerForActivityResult(new ResultContract(0), new ResultCallback(this, 5));
      // Throws a NullPointerException here if registration returned null.
      launcher.getClass();
      this.resultLauncher = launcher;
   }
}
