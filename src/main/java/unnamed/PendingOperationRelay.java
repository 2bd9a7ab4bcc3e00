/*
 * Forwards launch calls to whichever ActivityLauncher the shared AtomicReference holds at call
 * time. The reference is read again on every call, so a launcher set later is used without
 * rebuilding the relay. While the reference is empty, the call is dropped and an error is logged
 * instead of thrown.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class PendingOperationRelay extends ActivityLauncher {
    public final AtomicReference<ActivityLauncher> launcherRef;

    public PendingOperationRelay(AtomicReference<ActivityLauncher> atomicReference) {
        this.launcherRef = atomicReference;
    }

    @Override // unnamed.ActivityLauncher
    public final void launch(Object obj) {
        ActivityLauncher activityLauncher = this.launcherRef.get();
        if (activityLauncher != null) {
            activityLauncher.launch(obj);
        } else {
            Logger2.error("Operation cannot be started before fragment is in created state");
        }
    }
}
