/*
 * Saves a suspended step's progress for TaggedHelper and restarts that step when resumed.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class StateMachineContinuation extends ContinuationImpl {
   public int label;
   public Object result;
   public RequestBuilder job;
   public final TaggedHelper function;

   public StateMachineContinuation(TaggedHelper function, Continuation completion) {
      super(completion);
      this.function = function;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Stores the resumed value and sets the sign bit of label, then passes itself back to
      // function.execute.
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.function.execute(this);
   }
}
