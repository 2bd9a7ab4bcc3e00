/*
 * Resets a TaskRunner's session inside a transaction: it drops any active task and handle, signals
 * completion, resets the runner, builds a fresh session from its config and settings, then
 * publishes that session's output and notifies change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class SessionResetAction implements TransactionBlock {
    public final TaskRunner taskRunner;
    public final CompletionSignal completionSignal;

    public SessionResetAction(TaskRunner taskRunner, CompletionSignal completionSignal) {
        this.taskRunner = taskRunner;
        this.completionSignal = completionSignal;
    }

    @Override
    public final void run(TransactionScope scope) {
        // With no owner the reset does nothing, not even the completion signal.
        if (this.taskRunner.getOwner() == null) {
            return;
        }
        CloseHelper.verify();
        // Each reference is cleared after cancel or release so a later reset does not act on it
        // again.
        if (this.taskRunner.activeTask != null) {
            this.taskRunner.activeTask.cancel();
            this.taskRunner.activeTask = null;
        }
        if (this.taskRunner.activeHandle != null) {
            this.taskRunner.activeHandle.release();
            this.taskRunner.activeHandle = null;
        }
        this.completionSignal.signal();
        this.taskRunner.reset();
        ArrayList<Object> resultSet = new ArrayList<>(1);
        // Stores the new session on the runner first; requireNonNull makes missing settings or a
        // null output throw instead of being published.
        resultSet.add(Objects.requireNonNull((this.taskRunner.session = this.taskRunner.createSession((SessionConfig) this.taskRunner.config, Objects.requireNonNull(this.taskRunner.settings))).getOutput()));
        // The single output goes out as a read-only one-element list.
        this.taskRunner.applyOutputs(Collections.unmodifiableList(resultSet));
        this.taskRunner.notifyChanged();
    }
}
