/*
 * Continuation frame for a suspended call into MigrationHelper.migrate. It holds the state that
 * the call keeps across suspension. On resume it stores the result and calls migrate again with
 * itself.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;

public final class ResumableContinuation extends CoroutineContinuation {
    public StateOwner owner;
    public Function1 callback;
    public boolean cancelled;
    public boolean initialized;
    public int label;
    public Object result;

    public ResumableContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object data) {
        this.result = data;
        // Sets the top bit of label and keeps the lower bits, so the stored state index survives
        // next to a flag the callee can test.
        this.label |= Integer.MIN_VALUE;
        return MigrationHelper.migrate(null, null, this, false, false);
    }
}
