/*
 * Thin static wrappers over ActivityOptions factories. Two build shared-element scene transitions
 * from an activity and either one named view or view-name pairs, and one builds launch-behind
 * options for a new task.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.util.Pair;
import android.view.View;

public abstract class ActivityTransitionUtils {
    public static ActivityOptions makeSceneTransition(Activity activity, View sharedElement, String sharedElementName) {
        return ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName);
    }

    @SafeVarargs
    public static ActivityOptions makeSceneTransitionWithPairs(Activity activity, Pair<View, String>... pairs) {
        return ActivityOptions.makeSceneTransitionAnimation(activity, pairs);
    }

    public static ActivityOptions makeTaskLaunchBehindOptions() {
        return ActivityOptions.makeTaskLaunchBehind();
    }
}
