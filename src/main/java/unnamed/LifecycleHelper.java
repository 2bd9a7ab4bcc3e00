package unnamed;
import androidx.lifecycle.Lifecycle;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

public abstract class LifecycleHelper {

  /**
   * Adds the observer to the activity's lifecycle when the activity is a {@link LifecycleHolder}
   * whose lifecycle is an {@link ObserverRegistry}.
   *
   * @param activity The source Activity.
   * @param observer The {@link StateObserver} to be registered.
   */
  public static void attachObserver(Activity activity, StateObserver observer) {
    // Any other activity or lifecycle type leaves the observer unregistered, without error.
    if (activity instanceof LifecycleHolder) {
      Lifecycle lifecycle = ((LifecycleHolder) activity).getLifecycle();
      if (lifecycle instanceof ObserverRegistry) {
        ((ObserverRegistry) lifecycle).addObserver(observer);
      }
    }
  }

  public static void injectReportFragment(Activity activity) {
    // The fragment below is added on every API level, including 29 and up.
    if (Build.VERSION.SDK_INT >= 29) {
      // On API 29+, register the lifecycle callbacks directly
      activity.registerActivityLifecycleCallbacks(new LifecycleReportFragment.ActivityCallbacks());
    }
    // Add the report fragment once, if it isn't attached yet
    FragmentManager manager = activity.getFragmentManager();
    // The tag lookup keeps at most one report fragment per activity across repeated calls.
    if (manager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
      manager.beginTransaction().add(new LifecycleReportFragment(0),
              "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
      // commit() is asynchronous, so pending transactions run now to make the fragment findable by
      // tag before this returns.
      manager.executePendingTransactions();
    }
  }
}
