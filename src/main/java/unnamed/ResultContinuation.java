/*
 * Continuation object for FileRenderer.render that holds a buffer and offset, an ItemIterator, a
 * file descriptor and the last result across a suspension.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import android.os.ParcelFileDescriptor;

public final class ResultContinuation extends ContinuationImpl {
    public byte[] buffer;
    public int offset;
    public ItemIterator input;
    public Object result;
    public int resultState;
    public ParcelFileDescriptor fileDescriptor;
    public final FileRenderer owner;

    public ResultContinuation(FileRenderer owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of resultState and re-enters render with this object as its
        // continuation.
        this.resultState |= -2147483648;
        return FileRenderer.render(this.owner, null, this);
    }
}
