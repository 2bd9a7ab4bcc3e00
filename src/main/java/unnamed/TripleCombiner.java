/*
 * Combines a string, a boolean and a second string into a StatusStyle inside a suspending lambda.
 * invoke copies its arguments into a fresh instance of arity four and runs that instance's body
 * right away. Each call therefore works on its own fields.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;

public final class TripleCombiner extends SuspendLambda implements kotlin.jvm.functions.Function4<Object, Object, Object, Object, Object> {
    public boolean flag;
    public String second;
    public String first;

    public TripleCombiner(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object firstArg, Object flagArg, Object secondArg, Object continuationArg) {
        String str = (String) firstArg;
        boolean booleanValue = (Boolean) flagArg;
        String secondValue = (String) secondArg;
        TripleCombiner tripleCombiner = new TripleCombiner(4, (Continuation) continuationArg);
        tripleCombiner.first = str;
        tripleCombiner.flag = booleanValue;
        tripleCombiner.second = secondValue;
        return tripleCombiner.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String firstValue = this.first;
        boolean z = this.flag;
        String secondValue = this.second;
        ResultUtils.throwOnFailure(result);
        // The arguments go into StatusStyle in the order first, flag, second, the same order as
        // the parameters of invoke.
        return new StatusStyle(firstValue, z, secondValue);
    }
}
