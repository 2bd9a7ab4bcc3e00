/*
 * Two-argument coroutine body over a RemoteConnection, with its mode fixed at construction. Each
 * invoke builds a fresh instance through create and runs invokeSuspend on it at once with Unit.
 * Mode 0 returns the connection's generation as a Long, and mode 1 marks the connection closed and
 * returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.util.Set;

import kotlin.coroutines.Continuation;

/**
 * Coroutine body over a [RemoteConnection]: mode 0 returns its generation,
 * mode 1 marks it closed.
 */
public final class FlowWorker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final RemoteConnection service;

    public FlowWorker(RemoteConnection service, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Continuation create(Object obj, Continuation object) {
        return switch (this.mode) {
            case 0 -> new FlowWorker(this.service, object, 0);
            // Any mode other than 0 builds a mode-1 instance.
            default -> new FlowWorker(this.service, object, 1);
        };
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int n = this.mode;
        kotlin.Unit unit = Unit.INSTANCE;
        Continuation continuation = (Continuation) object2;
        switch (n) {
            case 0: {
                // Mode 0 returns the body's result; the other mode discards it and returns Unit.
                return ((FlowWorker) this.create(object, continuation)).invokeSuspend(unit);
            }
        }
        ((FlowWorker) this.create(object, continuation)).invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        switch (this.mode) {
            case 0: {
                // Rethrows if the body was resumed with a failure result, before any work is done.
                ResultUtils.throwOnFailure(object);
                long l = this.service.generation;
                return new Long(l);
            }
        }
        ResultUtils.throwOnFailure(object);
        Set set = RemoteConnection.allowedMethods;
        // Closing happens here each time a mode-1 body runs.
        this.service.markClosed();
        return Unit.INSTANCE;
    }
}
