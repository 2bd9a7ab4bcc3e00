/*
 * Holds the suspended state of PdfPageProvider.resume between resumptions: saved locals, the last
 * result and the state label. On resumption it stores the result, sets the label's high bit and
 * calls resume again, passing itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class SuspendStateContinuation extends ContinuationImpl {
    public Object L$0;
    public Object result;
    public int label;
    public Object L$1;
    public final PdfPageProvider this$0;

    public SuspendStateContinuation(PdfPageProvider pdfPageProvider, Continuation continuationBase) {
        super(continuationBase);
        this.this$0 = pdfPageProvider;
    }

    @Override
    public final Object invokeSuspend(Object resultValue) {
        Object resume;
        this.result = resultValue;
        this.label |= Integer.MIN_VALUE;
        resume = PdfPageProvider.resume(this.this$0, null, null, this);
        return resume;
    }
}
