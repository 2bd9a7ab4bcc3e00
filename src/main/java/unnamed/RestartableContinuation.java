/*
 * Continuation for PdfPageState.pageSize: when resumed, it stores the value it was given and calls
 * pageSize again with itself, so that call continues from the state saved in label.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class RestartableContinuation extends ContinuationImpl {
   public Object result;
   public PdfPageState parentState;
   public int label;
   public final PdfPageState owner;

   public RestartableContinuation(PdfPageState owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object value) {
      this.result = value;
      // Setting the top bit of label marks the call as a resumption rather than a fresh call.
      this.label |= Integer.MIN_VALUE;
      return PdfPageState.pageSize(owner, this);
   }
}
