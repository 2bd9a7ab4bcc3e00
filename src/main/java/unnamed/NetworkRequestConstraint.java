/*
 * A WorkManager constraint controller for work that declares a required NetworkRequest. It claims
 * a WorkSpec when its constraints carry such a request. It exposes the constraint state as a
 * BufferedFlow built around a SuspendBlock holding the tracker and this controller.
 * isCurrentlyConstrained always returns false, and reports an error first when called for such
 * work.
 */
package unnamed;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import android.net.ConnectivityManager;

import androidx.work.impl.model.WorkSpec;

public final class NetworkRequestConstraint implements ConstraintController {
    public final ConnectivityManager connectivityManager;
    
    public NetworkRequestConstraint(final ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }
    
    @Override
    public final boolean hasNetworkRequest(final WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkRequest() != null;
    }
    
    @Override
    public final BufferedFlow trackConstraints(final ConstraintTracker receiver) {
        return new BufferedFlow(new SuspendBlock(receiver, this, null, 8), EmptyCoroutineContext.INSTANCE, -2, OverflowMode.SUSPEND);
    }
    
    @Override
    public final boolean isCurrentlyConstrained(final WorkSpec workSpec) {
        // Both branches return false; the check only decides whether the call is reported.
        if (this.hasNetworkRequest(workSpec)) {
            ErrorReporter.report("isCurrentlyConstrained() must never be called onNetworkRequestConstraintController. isCurrentlyConstrained() is called only on older platforms where NetworkRequest isn't supported");
            return false;
        }
        return false;
    }
    
}
