/*
 * Adapts three kinds of observers to lifecycle state changes. The constructor used fixes a kind,
 * and onStateChanged dispatches on it. Kind 0 maps each event to the matching stage-observer
 * callback and then forwards the event to an optional second handle. Kind 1 waits for ON_START,
 * unregisters itself and restores saved state. Kind 2 invokes the reflectively gathered handlers
 * for the event, followed by those registered for ON_ANY.
 */
package unnamed;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.Lifecycle;
import java.util.HashMap;
import java.util.List;

public final class LifecycleAdapter implements LifecycleEventObserver {
    public final int kind;
    public final Object wrapped;
    public final Object extra;

    public LifecycleAdapter(ReflectiveObserver reflectiveObserver) {
        this.kind = 2;
        this.wrapped = reflectiveObserver;
        // Looks up cached callback info for the observer's class and builds it only when the class
        // has no entry yet.
        CallbackInfoCache cache = CallbackInfoCache.INSTANCE;
        Class cls = reflectiveObserver.getClass();
        Object lifecycleCallbacks = (ObserverCallbacks) cache.infoByClass.get(cls);
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = cache.createInfo(cls, null);
        }
        this.extra = lifecycleCallbacks;
    }

    @Override
    public final void onStateChanged(LifecycleHost lifecycleOwner, Lifecycle.Event scopeKind) {
        int i = this.kind;
        Object obj = this.wrapped;
        Object obj2 = this.extra;
        switch (i) {
            case 0:
                StageObserver stageObserver = (StageObserver) obj;
                switch (scopeKind) {
                    case ON_CREATE:
                        stageObserver.onCreated(lifecycleOwner);
                        break;
                    case ON_START:
                        stageObserver.onStart(lifecycleOwner);
                        break;
                    case ON_RESUME:
                        stageObserver.onResume(lifecycleOwner);
                        break;
                    case ON_PAUSE:
                        stageObserver.onPause(lifecycleOwner);
                        break;
                    case ON_STOP:
                        stageObserver.onStop(lifecycleOwner);
                        break;
                    case ON_DESTROY:
                        stageObserver.onDestroy(lifecycleOwner);
                        break;
                    case ON_ANY:
                        // ON_ANY serves only as a registration key. Receiving it as an actual
                        // event is rejected, and the method returns before the forwarding handle
                        // is called.
                        Logger2.requireFailed("ON_ANY must not been send by anybody");
                        return;
                    default:
                        break;
                }
                LifecycleEventObserver channelHandle = (LifecycleEventObserver) obj2;
                if (channelHandle != null) {
                    channelHandle.onStateChanged(lifecycleOwner, scopeKind);
                    return;
                }
                return;
            case 1:
                if (scopeKind == Lifecycle.Event.ON_START) {
                    ((Lifecycle) obj).removeObserver(this);
                    ((SavedStateStore) obj2).restore();
                    return;
                }
                return;
            default:
                HashMap handlers = ((ObserverCallbacks) obj2).handlersByEvent;
                // Event-specific handlers run before the ON_ANY handlers, and both receive the
                // wrapped observer as their target.
                ObserverCallbacks.invokeHandlers((List) handlers.get(scopeKind), lifecycleOwner, scopeKind, obj);
                ObserverCallbacks.invokeHandlers((List) handlers.get(Lifecycle.Event.ON_ANY), lifecycleOwner, scopeKind, obj);
                return;
        }
    }

    public LifecycleAdapter(Lifecycle lifecycleSource, SavedStateStore savedStateStore) {
        this.kind = 1;
        this.wrapped = lifecycleSource;
        this.extra = savedStateStore;
    }

    public LifecycleAdapter(StageObserver stageObserver, LifecycleEventObserver channelHandle) {
        this.kind = 0;
        this.wrapped = stageObserver;
        this.extra = channelHandle;
    }
}
