/*
 * Two-argument callback that takes a current position and a duration as boxed longs and launches a
 * ScopeLaunchWork for them in the owning AudioPlayerState's scope, along with the start time fixed
 * at construction.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
public final class ScopeLaunchFunction implements Function2 {
    public final long startTime;
    public final AudioPlayerState owner;

    public ScopeLaunchFunction(AudioPlayerState owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public final Object invoke(Object currentPositionObject, Object durationObject) {
        // Either argument that is not a Long fails here with ClassCastException.
        long currentPosition = (Long) currentPositionObject;
        long duration = (Long) durationObject;
        AudioPlayerState owner = this.owner;
        CoroutineLauncher.launch(owner.scope, null, null, new ScopeLaunchWork(owner, startTime, currentPosition, duration, null), 3);
        return Unit.INSTANCE;
    }
}
