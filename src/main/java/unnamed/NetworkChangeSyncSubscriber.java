/*
 * Coroutine lambda that reacts to network-change outcomes for note sync. create copies the app
 * into a new instance and stores the outcome there; invoke builds one and runs its body at once.
 * An Offline outcome logs the route generation, then schedules a workspace note sync only for
 * CN-region accounts whose readiness check passes. A Ready outcome logs the endpoint and
 * generation, schedules the sync and refreshes meeting highlights.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import ai.brironex.BrironexApp;
import ai.brironex.data.sync.endpoint.SyncNetworkChangeOutcome;

import android.net.ConnectivityManager;

import kotlin.coroutines.Continuation;

public final class NetworkChangeSyncSubscriber extends SuspendLambda implements Function2 {
    public final BrironexApp app;
    /**
     * Set only through create. If it stays null, neither instanceof test matches and the
     * unreachable branch runs.
     */
    public Object outcome;

    public NetworkChangeSyncSubscriber(final BrironexApp app, final Continuation continuation) {
        super(2, continuation);
        this.app = app;
    }

    public final Continuation create(final Object outcome, final Continuation continuation) {
        final NetworkChangeSyncSubscriber networkChangeSyncSubscriber = new NetworkChangeSyncSubscriber(this.app, continuation);
        networkChangeSyncSubscriber.outcome = outcome;
        return networkChangeSyncSubscriber;
    }

    public final Object invoke(final Object outcome, final Object o) {
        final NetworkChangeSyncSubscriber networkChangeSyncSubscriber = (NetworkChangeSyncSubscriber)this.create((SyncNetworkChangeOutcome)outcome, (Continuation)o);
        final kotlin.Unit unit = Unit.INSTANCE;
        // The body has no suspension point, so it finishes during this call; its return value is
        // ignored and unit is returned.
        networkChangeSyncSubscriber.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(final Object o) {
        final SyncNetworkChangeOutcome syncNetworkChangeOutcome = (SyncNetworkChangeOutcome)this.outcome;
        // Rethrows when the resume value carries a failure, before any outcome is handled.
        ResultUtils.throwOnFailure(o);
        if (syncNetworkChangeOutcome instanceof SyncNetworkChangeOutcome.Offline) {
            final LogTree offlineLogger = AppLog.logger;
            final SyncNetworkChangeOutcome.Offline offline = (SyncNetworkChangeOutcome.Offline)syncNetworkChangeOutcome;
            final StringBuilder offlineMessage = new StringBuilder("NoteSync network changed offline generation=");
            offlineMessage.append(offline.getRoute().getGeneration());
            offlineLogger.i(offlineMessage.toString());
            final SecureStorage storage = SecureStorage.instance;
            // On an Offline outcome, the sync is scheduled only when the account region is CN and
            // the network readiness check passes.
            if (SecureStorage.getConfig().getAccount().region == AccountScope.CN) {
                final ConnectivityManager connectivityManager = ConnectivityHelper.connectivityManager;
                if (ConnectivityHelper.isNetworkReady$default(false)) {
                    this.app.scheduleWorkspaceNoteSync();
                }
            }
        }
        else if (syncNetworkChangeOutcome instanceof SyncNetworkChangeOutcome.Ready) {
            final LogTree readyLogger = AppLog.logger;
            final StringBuilder readyMessage = new StringBuilder("NoteSync network ready endpoint=");
            final SyncNetworkChangeOutcome.Ready ready = (SyncNetworkChangeOutcome.Ready)syncNetworkChangeOutcome;
            readyMessage.append(ready.getRoute().getEndpoint().address);
            readyMessage.append(" generation=");
            readyMessage.append(ready.getRoute().getGeneration());
            readyMessage.append(", scheduling dirty scan");
            readyLogger.i(readyMessage.toString());
            this.app.scheduleWorkspaceNoteSync();
            // Highlights are refreshed only for Ready outcomes.
            AudioTrackHolder.refreshHighlights(this.app.getMeetingHighlights$app_release());
        }
        else {
            Errors.unreachable();
            return null;
        }
        return Unit.INSTANCE;
    }
}
