/*
 * A byte channel over a socket in which each send and receive runs its blocking action as a
 * coroutine in the given scope, while the caller suspends on a cancellable continuation until that
 * job completes. close shuts the socket.
 */
package unnamed;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import java.net.Socket;

public final class SocketTransport implements ByteChannel {
    public final Socket socket;
    public final CoroutineScope scope;

    public SocketTransport(Socket socket, CoroutineScope coroutineScope) {
        socket.getClass();
        coroutineScope.getClass();
        this.socket = socket;
        this.scope = coroutineScope;
    }

    @Override
    public final Object sendBytes(byte[] bArr, Continuation continuationBase) {
        Object objAwaitIo = awaitIo(new ActionDispatcher2(this, 26, bArr), continuationBase);
        // Returns Unit once the write completes, or the suspension marker while it is still
        // pending.
        return objAwaitIo == CoroutineSingletons.COROUTINE_SUSPENDED ? objAwaitIo : UnitValue.INSTANCE;
    }

    @Override
    public final Object receiveBytes(Continuation continuationBase) {
        // The received bytes are whatever the read action produces when awaitIo resumes the
        // caller.
        return awaitIo(new OpenStoreAction(this, 5), continuationBase);
    }

    public final Object awaitIo(Function0 function0, Continuation continuationBase) {
        // The continuation wraps the caller's intercepted continuation, and a cleanup handler
        // bound to this transport is registered for cancellation before the job starts. The
        // launched job resumes it through ResumeAction on completion, and getResult gives either
        // the result or the suspension marker.
        CancellableContinuationImpl cancellableContUsing = new CancellableContinuationImpl(1, ResultUtils.intercepted(continuationBase));
        cancellableContUsing.initCancellability();
        cancellableContUsing.invokeOnCancellation(new CleanupOnFailure(this, 2));
        CoroutineLauncher.launch(this.scope, Dispatchers.getDefault(), null, new MultiSuspendLambda(function0, cancellableContUsing, null, 29), 2).invokeOnCompletion(new ResumeAction(cancellableContUsing, 4));
        return cancellableContUsing.getResult();
    }

    @Override
    public final void close() {
        try {
            // Any exception from closing the socket is swallowed, so close never throws.
            this.socket.close();
        } catch (Throwable unused) {
        }
    }
}
