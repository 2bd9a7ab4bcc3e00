/*
 * Holds the suspended state of RecordingRecoverer.recoverSession in its fields. On resume it
 * stores the result, sets the label's high bit and re-enters recoverSession with null arguments
 * and this continuation, which carries the saved fields.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class ResolveContinuation extends ContinuationImpl {
   public CoroutineLauncher configArg;
   public RecordingSession sourceArg;
   public Object result;
   public SuspendBlock requestArg;
   public int labelState;
   public SuspendBlock firstArg;
   public String tag;
   public final RecordingRecoverer owner;

   public ResolveContinuation(RecordingRecoverer recoverer, Continuation continuation) {
      super(continuation);
      owner = recoverer;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.labelState |= Integer.MIN_VALUE;

      return RecordingRecoverer.recoverSession(this.owner, null, null, null, this);
   }

}
