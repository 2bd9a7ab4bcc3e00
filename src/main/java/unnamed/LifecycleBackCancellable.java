/*
 * Binds a back-press callback to a lifecycle. Construction registers this object as a lifecycle
 * observer. Start adds the callback to the dispatcher, and stop cancels that registration.
 * Destroy, or a direct call to cancel, detaches everything.
 */
package unnamed;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleBackCancellable
    implements LifecycleEventObserver, CancelHandle
{
    public final BackPressCallback backCallback;
    public final OnBackPressedDispatcher dispatcher;
    public final Lifecycle lifecycle;
    public CallbackRegistration callback;

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleowner, ScopeKind scopekind)
    {
        // Each start appends the callback to dispatcher.b and records a new registration in the
        // callback's cancellables. It calls d() and points enabledChangedCallback at
        // updateEnabledCallbacks. The new registration replaces the stored one.
        if(scopekind == ScopeKind.ON_START)
        {
            OnBackPressedDispatcher onbackpresseddispatcher = dispatcher;
            onbackpresseddispatcher.getClass();
            BackPressCallback backpresscallback = backCallback;
            backpresscallback.getClass();
            onbackpresseddispatcher.b.addLast(backpresscallback);
            CallbackRegistration registration = new CallbackRegistration(onbackpresseddispatcher, backpresscallback);
            backpresscallback.cancellables.add(registration);
            onbackpresseddispatcher.d();
            backpresscallback.enabledChangedCallback = new CallableAdapter(0, onbackpresseddispatcher, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 13);
            callback = registration;
        } else
        if(scopekind == ScopeKind.ON_STOP)
        {
            // Stop cancels the registration but keeps the reference, and the next start overwrites
            // it.
            CallbackRegistration registration = callback;
            if(registration != null)
                registration.cancel();
        } else
        if(scopekind == ScopeKind.ON_DESTROY)
            cancel();
    }

    @Override
    public final void cancel()
    {
        // Removes the observer, removes this object from the callback's cancellables, then cancels
        // and clears the registration. A repeated call finds it null and skips the cancel.
        lifecycle.removeObserver(this);
        BackPressCallback backpresscallback = backCallback;
        backpresscallback.cancellables.remove(this);
        CallbackRegistration registration = callback;
        if(registration != null)
            registration.cancel();
        callback = null;
    }

    public LifecycleBackCancellable(OnBackPressedDispatcher onbackpresseddispatcher, Lifecycle lifecyclesource, BackPressCallback backpresscallback)
    {
        // Throws NullPointerException for a null callback before any field is assigned. The
        // observer is added last, after all fields are set.
        backpresscallback.getClass();
        dispatcher = onbackpresseddispatcher;
        lifecycle = lifecyclesource;
        backCallback = backpresscallback;
        lifecyclesource.addObserver(this);
    }
}
