/*
 * State checks that library copies make: checkState and check throw IllegalStateException with the
 * message when the condition is false (androidx.core's Preconditions.checkState); fail throws one
 * whose message ends with the state that no branch expects.
 */
package unnamed;

import androidx.core.util.Preconditions;

public final class StateChecks {
    private StateChecks() {
    }

    public static void checkState(String message, boolean condition) {
        Preconditions.checkState(condition, message);
    }

    public static void check(String message, boolean condition) {
        Preconditions.checkState(condition, message);
    }

    public static void fail(Object state, String message) {
        throw new IllegalStateException(message + state);
    }
}
