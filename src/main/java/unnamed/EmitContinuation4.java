/*
 * Resumes SyncedAudioIdMapper.emit: it stores the result, sets the high bit of the label so emit
 * treats the call as a resume, and calls emit again with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class EmitContinuation4 extends ContinuationImpl {
   public Object result;
   public int labelState;
   public final SyncedAudioIdMapper owner;

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.labelState |= Integer.MIN_VALUE;
      return this.owner.emit(null, this);
   }

   public EmitContinuation4(SyncedAudioIdMapper mapper, Continuation continuation) {
      super(continuation);
      owner = mapper;
   }
}
