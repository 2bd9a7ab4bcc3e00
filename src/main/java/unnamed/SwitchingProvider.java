/*
 * Builds one of many provided objects on demand, choosing the recipe by the integer id fixed at
 * construction, so one class can serve many Function0 slots of the same ProviderScope. Each branch
 * reads what it needs from the owner: its lazy values, its ProviderComponent fields, its registry,
 * handler and flags. It null-checks them with getClass() before building the result. Most branches
 * return a fresh ProvidedObject, case 5 returns a ProviderTask built under the scope's lock, and
 * cases 9, 11, 13, 14 and 15 return whatever ProviderScope.createAll gives for a list of executor
 * wrappers. Any throwable raised in a branch leaves invoke unchanged through sneakyThrow.
 */
package unnamed;
import kotlin.jvm.functions.Function0;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class SwitchingProvider implements Function0 {
    /**
     * Selects the branch in invoke. Values 0 to 16 have their own branches, and any other value,
     * including negatives, falls to the default branch.
     */
    public final int id;
    /**
     * Source of every dependency read by invoke. Case 5 also locks on it, and cases 7 and 8 call
     * its init().
     */
    public final ProviderScope owner;

    public SwitchingProvider(ProviderScope owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override // unnamed.Function0
    public final Object invoke() {
        // The whole switch is inside one try because invoke declares no checked exceptions.
        // Checked throwables from dependencies, and the Throwable thrown in case 12, still reach
        // the caller through sneakyThrow.
        try {
            switch (this.id) {
                case 0: {
                    ProviderScope providerScope = this.owner;
                    // In cases 0 to 8, 16 and the default branch, ensureInstance() runs before
                    // anything is read from the scope. Cases 9 to 15 never call it.
                    AndroidUtils2.ensureInstance();
                    Object value = providerScope.firstLazy.getValue();
                    // getClass() on a null reference throws NullPointerException, so a firstLazy
                    // that yields null fails here, before the cast and before any object is built.
                    value.getClass();
                    LazyValue lazyValue = (LazyValue) value;
                    return new ProvidedObject();
                }
                // Same shape as case 0, but thirdLazy must be non-null instead of firstLazy.
                case 1: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    Object value = providerScope.thirdLazy.getValue();
                    value.getClass();
                    LazyValue lazyValue = (LazyValue) value;
                    return new ProvidedObject();
                }
                // This branch checks the widest set of dependencies: secondLazy, six component
                // fields, the registry and both camcorder profiles. The first null in that order
                // stops it with a NullPointerException.
                case 2: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    ((LazyValue) providerScope.secondLazy.getValue()).getClass();
                    AndroidUtils2.ensureInstance();
                    ProviderComponent providerComponent = providerScope.component;
                    SparseKeyMapper sparseKeyMapper = (SparseKeyMapper) providerComponent.keyMapper;
                    // The executor comes from the session store's service field. Case 5 and case
                    // 12 read its executor field instead, and cases 7 to 11 and 13 to 15 read
                    // rootDir.
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).service;
                    AppUtils2 appUtils2 = (AppUtils2) providerComponent.appUtils;
                    TlsPinning tlsPinning = (TlsPinning) providerComponent.tlsPinning;
                    ScopeStrategy scopeStrategy = (ScopeStrategy) providerComponent.strategy;
                    LifecycleHelper lifecycleHelper = (LifecycleHelper) providerComponent.lifecycleHelper;
                    // The checks run in this fixed order after all six fields are read and cast. A
                    // wrong field type therefore fails at the cast above, and a null fails here.
                    sparseKeyMapper.getClass();
                    executorService.getClass();
                    appUtils2.getClass();
                    tlsPinning.getClass();
                    scopeStrategy.getClass();
                    lifecycleHelper.getClass();
                    new HashMap<>();
                    providerScope.registry.getClass();
                    // Both profiles are required. Cases 10, 12 and 16 check the same pair in the
                    // same order, profileA first.
                    CamcorderProfileProvider profileA = (CamcorderProfileProvider) providerComponent.profileA;
                    CamcorderProfileProvider profileB = (CamcorderProfileProvider) providerComponent.profileB;
                    profileA.getClass();
                    profileB.getClass();
                    return new ProvidedObject();
                }
                // The lazy value is cast before it is checked. Casting null succeeds in Java, so a
                // null secondLazy is caught by the lazyValue.getClass() check, after the component
                // check.
                case 3: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    ProviderComponent providerComponent = providerScope.component;
                    LazyValue lazyValue = (LazyValue) providerScope.secondLazy.getValue();
                    ScopeRegistry registry = providerScope.registry;
                    providerComponent.getClass();
                    lazyValue.getClass();
                    registry.getClass();
                    return new ProvidedObject();
                }
                // Like case 0, but it also requires the component itself to be non-null. Case 0
                // never reads the component.
                case 4: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    ProviderComponent providerComponent = providerScope.component;
                    Object value = providerScope.firstLazy.getValue();
                    value.getClass();
                    LazyValue lazyValue = (LazyValue) value;
                    providerComponent.getClass();
                    return new ProvidedObject();
                }
                // The only branch that returns a ProviderTask. The task combines the session
                // store's executor, the component's logger, a fresh ProvidedObject and the scope's
                // handler.
                case 5: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    ActivityProvider activityProvider = providerScope.activityProvider;
                    ProviderTask task;
                    // Every read of the component, the flags and the handler happens while holding
                    // the scope's monitor, so they form one consistent view for any other code
                    // that synchronizes on the same ProviderScope. The finished task is returned
                    // after the lock is released.
                    synchronized (providerScope) {
                        activityProvider.getClass();
                        AndroidUtils2.ensureInstance();
                        providerScope.component.getClass();
                        ProviderComponent providerComponent = providerScope.component;
                        // mute only adds another ensureInstance() call and a repeat of the null
                        // check. It does not change what goes into the task.
                        if (providerScope.mute) {
                            AndroidUtils2.ensureInstance();
                            providerComponent.getClass();
                        }
                        providerComponent.getClass();
                        new HashMap<>();
                        ProvidedObject providedObject = new ProvidedObject();
                        ProviderComponent providerComponent2 = providerScope.component;
                        if (providerScope.isUnique) {
                            ScopeStrategy scopeStrategy = providerScope.strategy;
                            ScopeStrategy never = ScopeStrategy.NEVER;
                        }
                        Scheduler scheduler = providerScope.handler;
                        // The task runs on the session store's executor field, not the rootDir
                        // field used by the createAll branches.
                        ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent2.sessionStore).executor;
                        ShapeBase shapeBase = (ShapeBase) providerComponent2.logger;
                        task = new ProviderTask(executorService, shapeBase, providedObject, scheduler);
                    }
                    return task;
                }
                // Same as case 4 but with fourthLazy. The default branch also uses fourthLazy but
                // does not check the component.
                case 6: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    ProviderComponent providerComponent = providerScope.component;
                    Object value = providerScope.fourthLazy.getValue();
                    value.getClass();
                    LazyValue lazyValue = (LazyValue) value;
                    providerComponent.getClass();
                    return new ProvidedObject();
                }
                // The rootDir executor and the logger must both be non-null before init() runs, so
                // a missing dependency never triggers init(). The registry is checked only after
                // init() returns.
                case 7: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    ProviderComponent providerComponent = providerScope.component;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    executorService.getClass();
                    shapeBase.getClass();
                    providerScope.init();
                    providerScope.registry.getClass();
                    return new ProvidedObject();
                }
                // Case 7 plus a ContentResolver check. init() likewise runs only after all three
                // values pass.
                case 8: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    ProviderComponent providerComponent = providerScope.component;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    ContentResolver contentResolver = (ContentResolver) providerComponent.resolver;
                    executorService.getClass();
                    shapeBase.getClass();
                    contentResolver.getClass();
                    providerScope.init();
                    providerScope.registry.getClass();
                    return new ProvidedObject();
                }
                // From here through case 15, no branch calls ensureInstance() first.
                case 9: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    executorService.getClass();
                    shapeBase.getClass();
                    ExecutorService executorService2 = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    // rootDir is read a second time, after it has been checked, and wrapped in a
                    // single ExecutorHandle. Whatever createAll returns is returned unchanged.
                    return providerScope.createAll(new ExecutorProvider[]{new ExecutorHandle(executorService2)});
                }
                // Only the registry and the two profiles are checked, so a null rootDir does not
                // stop this branch.
                case 10: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    RecordingSessionStore recordingSessionStore = (RecordingSessionStore) providerComponent.sessionStore;
                    CamcorderProfileProvider profileB = (CamcorderProfileProvider) providerComponent.profileB;
                    CamcorderProfileProvider profileA = (CamcorderProfileProvider) providerComponent.profileA;
                    Object executor = recordingSessionStore.rootDir;
                    new HashMap<>();
                    providerScope.registry.getClass();
                    profileA.getClass();
                    profileB.getClass();
                    return new ProvidedObject();
                }
                case 11: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    ContentResolver contentResolver = (ContentResolver) providerComponent.resolver;
                    executorService.getClass();
                    shapeBase.getClass();
                    contentResolver.getClass();
                    ExecutorService sharedExecutor;
                    // The assignment inside the array initializer reads rootDir once, so the
                    // ExecutorWrapper and the ExecutorHandle, passed in that order, wrap the same
                    // reference.
                    return providerScope.createAll(new ExecutorProvider[]{new ExecutorWrapper(sharedExecutor = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir), new ExecutorHandle(sharedExecutor)});
                }
                case 12: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    // Below API 29 this throws a plain Throwable, which the outer catch passes
                    // through unchanged, so this id succeeds only on API 29 and later.
                    if (Build.VERSION.SDK_INT < 29) {
                        throw new Throwable("Unreachable exception. Just to make linter happy for the lazy block.");
                    }
                    RecordingSessionStore recordingSessionStore = (RecordingSessionStore) providerComponent.sessionStore;
                    CamcorderProfileProvider profileB = (CamcorderProfileProvider) providerComponent.profileB;
                    CamcorderProfileProvider profileA = (CamcorderProfileProvider) providerComponent.profileA;
                    // Otherwise identical to case 10, except that the session store's executor
                    // field is read instead of rootDir.
                    Object executor = recordingSessionStore.executor;
                    new HashMap<>();
                    providerScope.registry.getClass();
                    profileA.getClass();
                    profileB.getClass();
                    return new ProvidedObject();
                }
                // Same checks as case 11, but createAll gets only an ExecutorHandle.
                case 13: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    ContentResolver contentResolver = (ContentResolver) providerComponent.resolver;
                    executorService.getClass();
                    shapeBase.getClass();
                    contentResolver.getClass();
                    ExecutorService executorService2 = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    return providerScope.createAll(new ExecutorProvider[]{new ExecutorHandle(executorService2)});
                }
                // Requires Resources instead of a ContentResolver. It is otherwise the same as
                // case 13.
                case 14: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    Resources resources = (Resources) providerComponent.resources;
                    executorService.getClass();
                    shapeBase.getClass();
                    resources.getClass();
                    ExecutorService executorService2 = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    return providerScope.createAll(new ExecutorProvider[]{new ExecutorHandle(executorService2)});
                }
                // Requires an AssetManager in place of Resources. It is otherwise the same as case
                // 14.
                case 15: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    AssetManager assetManager = (AssetManager) providerComponent.assets;
                    executorService.getClass();
                    shapeBase.getClass();
                    assetManager.getClass();
                    ExecutorService executorService2 = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).rootDir;
                    return providerScope.createAll(new ExecutorProvider[]{new ExecutorHandle(executorService2)});
                }
                // First checks the session store's executor, the logger and the scope's handler.
                // It then repeats case 2's component, registry and profile checks, without reading
                // any lazy value.
                case 16: {
                    ProviderScope providerScope = this.owner;
                    ProviderComponent providerComponent = providerScope.component;
                    ShapeBase shapeBase = (ShapeBase) providerComponent.logger;
                    int limit = Limits.DEFAULT_LIMIT;
                    Scheduler scheduler = providerScope.handler;
                    ((ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).executor).getClass();
                    shapeBase.getClass();
                    scheduler.getClass();
                    AndroidUtils2.ensureInstance();
                    SparseKeyMapper sparseKeyMapper = (SparseKeyMapper) providerComponent.keyMapper;
                    ExecutorService executorService = (ExecutorService) ((RecordingSessionStore) providerComponent.sessionStore).service;
                    AppUtils2 appUtils2 = (AppUtils2) providerComponent.appUtils;
                    TlsPinning tlsPinning = (TlsPinning) providerComponent.tlsPinning;
                    ScopeStrategy scopeStrategy = (ScopeStrategy) providerComponent.strategy;
                    LifecycleHelper lifecycleHelper = (LifecycleHelper) providerComponent.lifecycleHelper;
                    sparseKeyMapper.getClass();
                    executorService.getClass();
                    appUtils2.getClass();
                    tlsPinning.getClass();
                    scopeStrategy.getClass();
                    lifecycleHelper.getClass();
                    new HashMap<>();
                    providerScope.registry.getClass();
                    CamcorderProfileProvider profileA = (CamcorderProfileProvider) providerComponent.profileA;
                    CamcorderProfileProvider profileB = (CamcorderProfileProvider) providerComponent.profileB;
                    profileA.getClass();
                    profileB.getClass();
                    return new ProvidedObject();
                }
                // Reached for any id outside 0 to 16. Only fourthLazy is required.
                default: {
                    ProviderScope providerScope = this.owner;
                    AndroidUtils2.ensureInstance();
                    Object value = providerScope.fourthLazy.getValue();
                    value.getClass();
                    LazyValue lazyValue = (LazyValue) value;
                    return new ProvidedObject();
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw never runs. It only tells Java that the
            // catch block cannot complete normally.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates as is, with its own type and stack trace.
        throw (T) thrown;
    }
}
