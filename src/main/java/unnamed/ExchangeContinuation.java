/*
 * Holds the suspended state of DesktopDirectory.exchange; label, result and the saved locals
 * survive between resumptions.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class ExchangeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public String name;
    public WebViewFeatures features;
    public final DesktopDirectory directory;

    public ExchangeContinuation(DesktopDirectory desktopDirectory, Continuation continuationBase) {
        super(continuationBase);
        this.directory = desktopDirectory;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering exchange with this continuation and a null
        // first argument.
        this.label |= Integer.MIN_VALUE;
        return this.directory.exchange(null, this);
    }
}
