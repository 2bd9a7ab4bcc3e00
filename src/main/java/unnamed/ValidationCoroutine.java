/*
 * Runs one of two suspend bodies, chosen by kind. Kind 0 launches several independent
 * BottomBarTabAction jobs and one ContinuationTask in the scope it receives. Kind 1 checks that
 * the provider, reviewer, key and account still describe the active session, and throws a
 * ServiceException if they do not. Each call goes through the same chain: invoke calls create,
 * which copies the captured fields into a fresh instance, and that instance's invokeSuspend runs
 * the body once. The fields are untyped and mean different things in each kind, so every cast must
 * follow the kind that set them.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import ai.brironex.ui.main.BottomBarFragment;

import kotlin.coroutines.Continuation;

public final class ValidationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses the body that create and invokeSuspend run. Each constructor fixes it: 0 for the
     * first constructor and 1 for the second.
     */
    public final int kind;
    /**
     * In kind 0 this is null until create stores the coroutine scope here. In kind 1 the
     * constructor puts the provider here. It is mutable only because of that assignment after
     * construction.
     */
    public Object state;
    public final Object sourceA;
    public final Object sourceB;
    public final Object sourceC;
    /**
     * In kind 0 this holds the BottomBarFragment. The second constructor puts the
     * RemoteAccess here and the CallbackInfo in sourceD, so the two kinds do not share a
     * field layout.
     */
    public final Object fragment;
    public final Object sourceD;

    /**
     * The state field is left unset here. A copy made by create gets the scope afterwards.
     */
    public ValidationCoroutine(LifecycleArg firstSource, LifecycleArg secondSource, LifecycleArg thirdSource, BottomBarFragment bottomBarFragment, LifecycleArg fourthSource, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.sourceA = firstSource;
        this.sourceB = secondSource;
        this.sourceC = thirdSource;
        this.fragment = bottomBarFragment;
        this.sourceD = fourthSource;
    }

    // Checks that the account and the desktop have not changed.
    public ValidationCoroutine(Function0 provider, PhotoReviewer photoReviewer, String key, Account account, CallbackInfo callbackInfo, RemoteAccess relayManager, Continuation continuation) {
        // This maps its arguments to fields differently from the first constructor, and create
        // undoes that mapping in its default branch.
        super(2, continuation);
        this.kind = 1;
        this.state = provider;
        this.sourceA = photoReviewer;
        this.sourceB = key;
        this.sourceC = account;
        this.sourceD = callbackInfo;
        this.fragment = relayManager;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Builds a new instance from the captured fields for each invocation. Kind 0 also keeps
        // the incoming value as its scope, while kind 1 ignores the value.
        int mode = this.kind;
        Object fragmentValue = this.fragment;
        Object fourth = this.sourceD;
        Object third = this.sourceC;
        Object second = this.sourceB;
        Object first = this.sourceA;
        switch (mode) {
            case 0:
                ValidationCoroutine validationCoroutine = new ValidationCoroutine((LifecycleArg) first, (LifecycleArg) second, (LifecycleArg) third, (BottomBarFragment) fragmentValue, (LifecycleArg) fourth, continuation);
                // The scope is known only at invocation time. invokeSuspend reads it back from
                // state in kind 0.
                validationCoroutine.state = value;
                return validationCoroutine;
            default:
                // The provider carries over from this.state, so the kind 1 copy never stores the
                // received scope.
                return new ValidationCoroutine((Function0) this.state, (PhotoReviewer) first, (String) second, (Account) third, (CallbackInfo) fourth, (RemoteAccess) fragmentValue, continuation);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object completion) {
        // Both kinds run the body of a fresh copy straight away and return Unit. Whatever
        // invokeSuspend returns is dropped, and its exceptions propagate to the caller.
        int mode = this.kind;
        kotlin.Unit unitValue = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) completion;
        switch (mode) {
            case 0:
                ((ValidationCoroutine) create(scope, continuation)).invokeSuspend(unitValue);
                return unitValue;
            default:
                ((ValidationCoroutine) create(scope, continuation)).invokeSuspend(unitValue);
                return unitValue;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int mode = this.kind;
            kotlin.Unit unitValue = Unit.INSTANCE;
            Object fragmentValue = this.fragment;
            Object fourth = this.sourceD;
            Object first = this.sourceA;
            Object third = this.sourceC;
            Object second = this.sourceB;
            switch (mode) {
                case 0:
                    LifecycleArg secondSource = (LifecycleArg) second;
                    CoroutineScope scope = (CoroutineScope) this.state;
                    // A failed resume value is thrown here, before any job is launched.
                    ResultUtils.throwIfFailed(result);
                    // Each launch is fire-and-forget in the captured scope, and the trailing int
                    // picks the action's variant. Variants 0 and 1 always run, for the third and
                    // fourth sources. Variants 2 and 3 run only when the first or second source is
                    // non-null.
                    CoroutineLauncher.launch(scope, null, null, new BottomBarTabAction((LifecycleArg) third, (BottomBarFragment) fragmentValue, null, 0), 3);
                    CoroutineLauncher.launch(scope, null, null, new BottomBarTabAction((LifecycleArg) fourth, (BottomBarFragment) fragmentValue, null, 1), 3);
                    LifecycleArg firstSource = (LifecycleArg) first;
                    // Only the first and second sources are null-checked. The third and fourth are
                    // passed on without a check.
                    if (firstSource != null) {
                        CoroutineLauncher.launch(scope, null, null, new BottomBarTabAction(firstSource, (BottomBarFragment) fragmentValue, null, 2), 3);
                    }
                    if (secondSource != null) {
                        CoroutineLauncher.launch(scope, null, null, new BottomBarTabAction(secondSource, (BottomBarFragment) fragmentValue, null, 3), 3);
                        // The ContinuationTask uses both the third and the second source, so it
                        // starts only when the second source exists.
                        CoroutineLauncher.launch(scope, null, null, new ContinuationTask((LifecycleArg) third, secondSource, (BottomBarFragment) fragmentValue, null, 2), 3);
                    }
                    return unitValue;
                default:
                    ResultUtils.throwIfFailed(result);
                    Function0 provider = (Function0) this.state;
                    PhotoReviewer photoReviewer = (PhotoReviewer) first;
                    // The account check comes first, so a session that fails both checks is
                    // reported as account_changed and not desktop_changed.
                    if (!PhotoReviewer.isActiveFor(provider, photoReviewer, (String) second, (Account) third)) {
                        throw new ServiceException("account_changed", null, null, 6);
                    }
                    if (!PhotoReviewer.matchesSession((CallbackInfo) fourth, (RemoteAccess) fragmentValue, provider, photoReviewer, (String) second, (Account) third)) {
                        throw new ServiceException("desktop_changed", null, null, 6);
                    }
                    return unitValue;
            }
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, is rethrown as it is, without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * T is erased, so the cast does nothing at run time and any Throwable escapes unchecked. The
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
