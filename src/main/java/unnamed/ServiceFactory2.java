/*
 * Builds one of several service objects on demand from a shared ServiceModule, and caseIndex
 * chooses the recipe each time invoke runs. Each branch reads module state or parts held in
 * module.shapeBuilder, casts them to their expected types and null-checks them with getClass(). It
 * then returns a new ServiceResult, a CombinedRunner, or whatever module.combine makes from an
 * array of sources. Cases 0 to 8 and the default call CloseHelper.check() before reading the
 * module. Any Throwable raised in a branch, checked or not, leaves invoke unchanged through
 * sneakyThrow, because Function0.invoke declares no checked exceptions.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class ServiceFactory2 implements Function0 {
    /**
     * Set at construction and selects the switch branch: 0 to 16 have their own recipes, and any
     * other value, negative included, takes the default branch.
     */
    public final int caseIndex;
    /**
     * The module every branch reads; case 5 also locks on it.
     */
    public final ServiceModule component;

    /**
     * The arguments are not checked here; a null module only fails once invoke dereferences it.
     */
    public ServiceFactory2(ServiceModule serviceModule, int i) {
        this.caseIndex = i;
        this.component = serviceModule;
    }

    /**
     * Nothing is cached between calls, so each invoke builds a new object, repeats all checks and,
     * in cases 7 and 8, calls startup() again.
     */
    @Override
    public final Object invoke() {
        int i = this.caseIndex;
        try {
            switch (i) {
                case 0:
                    ServiceModule serviceModule = this.component;
                    // Runs before the state is read, so if it throws, stateA.getValue() is never
                    // called and the exception leaves through the catch at the end.
                    CloseHelper.check();
                    Object value = serviceModule.stateA.getValue();
                    // getClass() throws NullPointerException on a null value before the cast; a
                    // value of another type fails at the cast with ClassCastException. Cases 1, 4,
                    // 6 and the default repeat this for stateD, stateA and stateC.
                    value.getClass();
                    ModuleState moduleState4 = (ModuleState) value;
                    return new ServiceResult();
                case 1:
                    ServiceModule serviceModule2 = this.component;
                    CloseHelper.check();
                    Object value2 = serviceModule2.stateD.getValue();
                    value2.getClass();
                    ModuleState moduleState5 = (ModuleState) value2;
                    return new ServiceResult();
                case 2:
                    ServiceModule serviceModule3 = this.component;
                    CloseHelper.check();
                    ((ModuleState) serviceModule3.stateB.getValue()).getClass();
                    CloseHelper.check();
                    // Case 2 and case 16 unpack the same builder slots: dispatcher, helper
                    // executor, two validators, policy, cache, image loader and repository. Each
                    // cast fails on a wrong type and each getClass() fails on null, so a result is
                    // returned only when all of them are present.
                    ShapeBuilder shapeBuilder = serviceModule3.shapeBuilder;
                    Dispatcher dispatcher = (Dispatcher) shapeBuilder.bottomLeftCorner;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionManager) shapeBuilder.bottomLeftSize).helper;
                    Validator validator = (Validator) shapeBuilder.topLeftSize;
                    Validator validator2 = (Validator) shapeBuilder.topRightSize;
                    Policy policy = (Policy) shapeBuilder.bottomRightSize;
                    Cache cache = (Cache) shapeBuilder.bottomLeftEdge;
                    dispatcher.getClass();
                    executorService.getClass();
                    validator.getClass();
                    validator2.getClass();
                    policy.getClass();
                    cache.getClass();
                    HashMap hashMap = new HashMap();
                    serviceModule3.sessionLockManager.getClass();
                    ImageLoaderProvider imageLoaderProvider = (ImageLoaderProvider) shapeBuilder.topRightEdge;
                    Repository repository = (Repository) shapeBuilder.bottomRightEdge;
                    imageLoaderProvider.getClass();
                    repository.getClass();
                    return new ServiceResult();
                case 3:
                    ServiceModule serviceModule4 = this.component;
                    CloseHelper.check();
                    ShapeBuilder shapeBuilder2 = serviceModule4.shapeBuilder;
                    // The value is cast before it is checked here, so a null passes the cast and
                    // fails at moduleState.getClass() instead.
                    ModuleState moduleState = (ModuleState) serviceModule4.stateB.getValue();
                    SessionLockManager sessionLockManager2 = serviceModule4.sessionLockManager;
                    shapeBuilder2.getClass();
                    moduleState.getClass();
                    sessionLockManager2.getClass();
                    return new ServiceResult();
                case 4:
                    ServiceModule serviceModule5 = this.component;
                    CloseHelper.check();
                    ShapeBuilder shapeBuilder3 = serviceModule5.shapeBuilder;
                    Object value3 = serviceModule5.stateA.getValue();
                    value3.getClass();
                    ModuleState moduleState2 = (ModuleState) value3;
                    shapeBuilder3.getClass();
                    return new ServiceResult();
                case 5:
                    ServiceModule serviceModule6 = this.component;
                    CloseHelper.check();
                    // contentInfo is read before the lock is taken; from its null check onward the
                    // branch holds the module's monitor, so it cannot interleave with other code
                    // synchronized on the same module, and the return inside the block releases
                    // it.
                    ContentSettings contentSettings = serviceModule6.contentInfo;
                    synchronized (serviceModule6) {
                        contentSettings.getClass();
                        CloseHelper.check();
                        serviceModule6.shapeBuilder.getClass();
                        ShapeBuilder shapeBuilder4 = serviceModule6.shapeBuilder;
                        // When strict is set, one more CloseHelper.check() runs before the builder
                        // is used.
                        if (serviceModule6.strict) {
                            CloseHelper.check();
                            shapeBuilder4.getClass();
                        }
                        shapeBuilder4.getClass();
                        HashMap hashMap2 = new HashMap();
                        ServiceResult serviceResult = new ServiceResult();
                        ShapeBuilder shapeBuilder5 = serviceModule6.shapeBuilder;
                        if (serviceModule6.usePolicy) {
                            Policy policy2 = serviceModule6.policy;
                            Policy policy3 = Policy.NEVER;
                        }
                        Gate gate = serviceModule6.gate;
                        // Takes the RecordingSessionManager's state executor, as cases 12 and 16
                        // do, where cases 7 to 11 and 13 to 15 use its root executor.
                        ExecutorService executorService2 = (ExecutorService) ((RecordingSessionManager) shapeBuilder5.bottomLeftSize).state;
                        TaskRunner taskRunner = (TaskRunner) shapeBuilder5.topLeftEdge;
                        // The runner pairs that executor and the task runner with a new
                        // ServiceResult and the module's gate.
                        return new CombinedRunner(executorService2, taskRunner, serviceResult, gate);
                    }
                case 6:
                    ServiceModule serviceModule7 = this.component;
                    CloseHelper.check();
                    ShapeBuilder shapeBuilder6 = serviceModule7.shapeBuilder;
                    Object value4 = serviceModule7.stateC.getValue();
                    value4.getClass();
                    ModuleState moduleState3 = (ModuleState) value4;
                    shapeBuilder6.getClass();
                    return new ServiceResult();
                case 7:
                    ServiceModule serviceModule8 = this.component;
                    CloseHelper.check();
                    ShapeBuilder shapeBuilder7 = serviceModule8.shapeBuilder;
                    ExecutorService executorService3 = (ExecutorService) ((RecordingSessionManager) shapeBuilder7.bottomLeftSize).root;
                    TaskRunner taskRunner2 = (TaskRunner) shapeBuilder7.topLeftEdge;
                    executorService3.getClass();
                    taskRunner2.getClass();
                    // startup() runs only after the root executor and task runner pass their null
                    // checks, so a missing part stops the branch before the module starts; case 8
                    // also requires a ContentResolver from topLeftCorner first.
                    serviceModule8.startup();
                    serviceModule8.sessionLockManager.getClass();
                    return new ServiceResult();
                case 8:
                    ServiceModule serviceModule9 = this.component;
                    CloseHelper.check();
                    ShapeBuilder shapeBuilder8 = serviceModule9.shapeBuilder;
                    ExecutorService executorService4 = (ExecutorService) ((RecordingSessionManager) shapeBuilder8.bottomLeftSize).root;
                    TaskRunner taskRunner3 = (TaskRunner) shapeBuilder8.topLeftEdge;
                    ContentResolver contentResolver = (ContentResolver) shapeBuilder8.topLeftCorner;
                    executorService4.getClass();
                    taskRunner3.getClass();
                    contentResolver.getClass();
                    serviceModule9.startup();
                    serviceModule9.sessionLockManager.getClass();
                    return new ServiceResult();
                case 9:
                    ServiceModule serviceModule10 = this.component;
                    // Cases 9 to 16 skip CloseHelper.check() at entry; case 16 calls it later,
                    // after its first checks.
                    ShapeBuilder shapeBuilder9 = serviceModule10.shapeBuilder;
                    ExecutorService executorService5 = (ExecutorService) ((RecordingSessionManager) shapeBuilder9.bottomLeftSize).root;
                    TaskRunner taskRunner4 = (TaskRunner) shapeBuilder9.topLeftEdge;
                    executorService5.getClass();
                    taskRunner4.getClass();
                    // The root executor is read again from the same slot and wrapped as the only
                    // source passed to combine, whose result is returned as is.
                    ExecutorService executorService6 = (ExecutorService) ((RecordingSessionManager) shapeBuilder9.bottomLeftSize).root;
                    return serviceModule10.combine(new Source[]{new ServiceSource(executorService6)});
                case 10:
                    ServiceModule serviceModule11 = this.component;
                    ShapeBuilder shapeBuilder10 = serviceModule11.shapeBuilder;
                    RecordingSessionManager recordingSessionManager = (RecordingSessionManager) shapeBuilder10.bottomLeftSize;
                    Repository repository2 = (Repository) shapeBuilder10.bottomRightEdge;
                    ImageLoaderProvider imageLoaderProvider2 = (ImageLoaderProvider) shapeBuilder10.topRightEdge;
                    Object rootExecutor = recordingSessionManager.root;
                    HashMap hashMap3 = new HashMap();
                    serviceModule11.sessionLockManager.getClass();
                    imageLoaderProvider2.getClass();
                    repository2.getClass();
                    return new ServiceResult();
                case 11:
                    ServiceModule serviceModule12 = this.component;
                    ShapeBuilder shapeBuilder11 = serviceModule12.shapeBuilder;
                    ExecutorService executorService7 = (ExecutorService) ((RecordingSessionManager) shapeBuilder11.bottomLeftSize).root;
                    TaskRunner taskRunner5 = (TaskRunner) shapeBuilder11.topLeftEdge;
                    ContentResolver contentResolver2 = (ContentResolver) shapeBuilder11.topLeftCorner;
                    executorService7.getClass();
                    taskRunner5.getClass();
                    contentResolver2.getClass();
                    ExecutorService executorService8 = (ExecutorService) ((RecordingSessionManager) shapeBuilder11.bottomLeftSize).root;
                    // Both sources share one root executor, PrimarySource first and ServiceSource
                    // second, in a single array passed to combine.
                    return serviceModule12.combine(new Source[]{new PrimarySource(executorService8), new ServiceSource(executorService8)});
                case 12:
                    ServiceModule serviceModule13 = this.component;
                    ShapeBuilder shapeBuilder12 = serviceModule13.shapeBuilder;
                    // Below API level 29 this throws a plain Throwable, which the catch rethrows
                    // unchanged, so this branch builds a result only on API 29 or later.
                    if (Build.VERSION.SDK_INT < 29) {
                        throw new Throwable("Unreachable exception. Just to make linter happy for the lazy block.");
                    }
                    RecordingSessionManager recordingSessionManager2 = (RecordingSessionManager) shapeBuilder12.bottomLeftSize;
                    Repository repository3 = (Repository) shapeBuilder12.bottomRightEdge;
                    ImageLoaderProvider imageLoaderProvider3 = (ImageLoaderProvider) shapeBuilder12.topRightEdge;
                    // Reads the state executor, where case 10, otherwise alike, reads root.
                    Object stateExecutor = recordingSessionManager2.state;
                    HashMap hashMap4 = new HashMap();
                    serviceModule13.sessionLockManager.getClass();
                    imageLoaderProvider3.getClass();
                    repository3.getClass();
                    return new ServiceResult();
                // Cases 13, 14 and 15 follow case 9, but each also requires one platform object
                // from the builder: a ContentResolver from topLeftCorner, Resources from
                // topRightCorner or an AssetManager from bottomRightCorner.
                case 13:
                    ServiceModule serviceModule14 = this.component;
                    ShapeBuilder shapeBuilder13 = serviceModule14.shapeBuilder;
                    ExecutorService executorService9 = (ExecutorService) ((RecordingSessionManager) shapeBuilder13.bottomLeftSize).root;
                    TaskRunner taskRunner6 = (TaskRunner) shapeBuilder13.topLeftEdge;
                    ContentResolver contentResolver3 = (ContentResolver) shapeBuilder13.topLeftCorner;
                    executorService9.getClass();
                    taskRunner6.getClass();
                    contentResolver3.getClass();
                    ExecutorService executorService10 = (ExecutorService) ((RecordingSessionManager) shapeBuilder13.bottomLeftSize).root;
                    return serviceModule14.combine(new Source[]{new ServiceSource(executorService10)});
                case 14:
                    ServiceModule serviceModule15 = this.component;
                    ShapeBuilder shapeBuilder14 = serviceModule15.shapeBuilder;
                    ExecutorService executorService11 = (ExecutorService) ((RecordingSessionManager) shapeBuilder14.bottomLeftSize).root;
                    TaskRunner taskRunner7 = (TaskRunner) shapeBuilder14.topLeftEdge;
                    Resources resources = (Resources) shapeBuilder14.topRightCorner;
                    executorService11.getClass();
                    taskRunner7.getClass();
                    resources.getClass();
                    ExecutorService executorService12 = (ExecutorService) ((RecordingSessionManager) shapeBuilder14.bottomLeftSize).root;
                    return serviceModule15.combine(new Source[]{new ServiceSource(executorService12)});
                case 15:
                    ServiceModule serviceModule16 = this.component;
                    ShapeBuilder shapeBuilder15 = serviceModule16.shapeBuilder;
                    ExecutorService executorService13 = (ExecutorService) ((RecordingSessionManager) shapeBuilder15.bottomLeftSize).root;
                    TaskRunner taskRunner8 = (TaskRunner) shapeBuilder15.topLeftEdge;
                    AssetManager assetManager = (AssetManager) shapeBuilder15.bottomRightCorner;
                    executorService13.getClass();
                    taskRunner8.getClass();
                    assetManager.getClass();
                    ExecutorService executorService14 = (ExecutorService) ((RecordingSessionManager) shapeBuilder15.bottomLeftSize).root;
                    return serviceModule16.combine(new Source[]{new ServiceSource(executorService14)});
                case 16:
                    ServiceModule serviceModule17 = this.component;
                    ShapeBuilder shapeBuilder16 = serviceModule17.shapeBuilder;
                    // Case 16 first null-checks the state executor, task runner and gate, then
                    // calls CloseHelper.check() and repeats the builder checks of case 2.
                    TaskRunner taskRunner9 = (TaskRunner) shapeBuilder16.topLeftEdge;
                    int mode = Flags.MODE;
                    Gate gate2 = serviceModule17.gate;
                    ((ExecutorService) ((RecordingSessionManager) shapeBuilder16.bottomLeftSize).state).getClass();
                    taskRunner9.getClass();
                    gate2.getClass();
                    CloseHelper.check();
                    Dispatcher dispatcher2 = (Dispatcher) shapeBuilder16.bottomLeftCorner;
                    ExecutorService executorService15 = (ExecutorService) ((RecordingSessionManager) shapeBuilder16.bottomLeftSize).helper;
                    Validator validator3 = (Validator) shapeBuilder16.topLeftSize;
                    Validator validator4 = (Validator) shapeBuilder16.topRightSize;
                    Policy policy4 = (Policy) shapeBuilder16.bottomRightSize;
                    Cache cache2 = (Cache) shapeBuilder16.bottomLeftEdge;
                    dispatcher2.getClass();
                    executorService15.getClass();
                    validator3.getClass();
                    validator4.getClass();
                    policy4.getClass();
                    cache2.getClass();
                    HashMap hashMap5 = new HashMap();
                    serviceModule17.sessionLockManager.getClass();
                    ImageLoaderProvider imageLoaderProvider4 = (ImageLoaderProvider) shapeBuilder16.topRightEdge;
                    Repository repository4 = (Repository) shapeBuilder16.bottomRightEdge;
                    imageLoaderProvider4.getClass();
                    repository4.getClass();
                    return new ServiceResult();
                default:
                    // Any index outside 0 to 16 lands here and reads stateC like case 6, but does
                    // not check the shape builder.
                    ServiceModule serviceModule18 = this.component;
                    CloseHelper.check();
                    Object value5 = serviceModule18.stateC.getValue();
                    value5.getClass();
                    ModuleState moduleState6 = (ModuleState) value5;
                    return new ServiceResult();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so this throw only ends the branch for the type checker;
            // the original Throwable propagates with its own type and stack trace.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails; at the call site T is inferred
        // as RuntimeException, which lets a checked Throwable pass without a throws clause on
        // invoke.
        throw (T) thrown;
    }
}
