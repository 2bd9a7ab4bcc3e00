/*
 * Continuation state object for a suspending PdfDownloader.load call: each resume stores the
 * result in lastResult, sets the top bit of stateFlags and re-enters owner.load with null
 * arguments and this object.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class KeyedSuspendState extends ContinuationImpl {
    public String firstKey;
    public String secondKey;
    public Object lastResult;
    public int stateFlags;
    public final PdfDownloader owner;

    @Override
    public Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.load(null, null, this);
    }

    public KeyedSuspendState(PdfDownloader downloader, Continuation continuation) {
        super(continuation);
        this.owner = downloader;
    }
}
