/*
 * Cancellation that carries the receiver which ended collection early. The transient field keeps
 * that receiver out of serialization, and fillInStackTrace sets an empty trace, so creating one
 * captures no stack.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAbortException extends CancellationException {
    public final transient Object collector;

    public FlowAbortException(FlowCollector flowReceiver) {
        super("Flow was aborted, no more elements needed");
        this.collector = flowReceiver;
    }

    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
