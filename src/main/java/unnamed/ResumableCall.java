/*
 * Continuation frame for AuthRepository.scanCodeLogin: its fields hold that function's values
 * between suspensions, and invokeSuspend re-enters scanCodeLogin with this frame.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ResumableCall extends ContinuationImpl {
    // Values kept across suspension points.
    public LoginRequest request;
    public String code;
    public long time;
    public Object result;
    public int stateFlags;
    public String value;
    public final AuthRepository repository;

    public ResumableCall(AuthRepository authRepository, Continuation continuationBase) {
        super(continuationBase);
        this.repository = authRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of stateFlags marks the frame as being resumed before re-entry.
        this.stateFlags |= Integer.MIN_VALUE;
        Object resumeCall = this.repository.scanCodeLogin(null, this);
        // The suspended marker passes through unchanged; any finished value is wrapped in
        // LoginResult.
        return resumeCall == CoroutineSingletons.COROUTINE_SUSPENDED ? resumeCall : new LoginResult(resumeCall);
    }
}
