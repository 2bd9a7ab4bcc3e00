/*
 * Keeps one connection's status as a StatusSnapshot and derives updated snapshots from incoming
 * text through the captured DispatchLambda. terminalStates groups the codes treated as final.
 */
package unnamed;
import kotlin.collections.ArraysKt;

import kotlin.text.StringsKt;
import java.util.Set;

public final class ConnectionStatusTracker {
    /**
     * The result of its invoke is cast to String, so any other return type throws
     * ClassCastException.
     */
    public final DispatchLambda invoker;
    public StatusSnapshot state;
    public static final Set terminalStates;

    public ConnectionStatusTracker(String invoker, DispatchLambda missingMessage) {
        invoker.getClass();
        this.invoker = missingMessage;
        // Starts in CHECKING, with the String argument as the snapshot's first field and two empty
        // strings.
        this.state = new StatusSnapshot(invoker, StatusCode.CHECKING, "", "");
    }

    public final StatusSnapshot updateStatus(String text, StatusCode code) {
        // Blank input keeps the current text; a null result marks the status as interrupted.
        String trimmed = StringsKt.trim((CharSequence) text).toString();
        String resolved;
        if (trimmed.length() == 0) {
            resolved = this.state.text;
        } else {
            resolved = (String) invoker.invoke(trimmed);
        }
        // A new snapshot is returned, but this.state is never assigned here, so the caller must
        // store the result to keep it.
        StatusSnapshot current = this.state;
        if (resolved == null) {
            return StatusSnapshot.copy(current, StatusCode.INTERRUPTED, null, "", 5);
        }
        return StatusSnapshot.copy(current, code, resolved, "", 1);
    }

    static {
        // Built from FINISHED, UNAVAILABLE and INTERRUPTED through ArraysKt.toSet.
        StatusCode[] codes = new StatusCode[3];
        StatusCode unavailable = StatusCode.UNAVAILABLE;
        StatusCode finished = StatusCode.FINISHED;
        StatusCode interrupted = StatusCode.INTERRUPTED;
        codes[0] = finished;
        codes[1] = unavailable;
        codes[2] = interrupted;
        terminalStates = ArraysKt.toSet(codes);
    }
}
