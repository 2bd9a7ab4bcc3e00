/*
 * Ties a result callback registered under one key to a lifecycle. On start the callback is
 * attached to the registry and any results already queued for the key are delivered. On stop it is
 * detached, and on destroy the key is unregistered. The registry's maps and bundle are shared
 * state that this observer edits in place.
 */
package unnamed;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import java.util.HashMap;

public final class ActivityResultLifecycleObserver implements LifecycleEventObserver {
    public final ResultRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final ResultContract contract;

    public ActivityResultLifecycleObserver(ResultRegistry registry, String key, ResultCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override // unnamed.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        boolean equals = Lifecycle.Event.ON_START.equals(event);
        String currentKey = this.key;
        ResultRegistry resultRegistry = this.registry;
        if (!equals) {
            // Only the callback entry is dropped here; the key stays registered until ON_DESTROY,
            // and every other event is ignored.
            if (Lifecycle.Event.ON_STOP.equals(event)) {
                resultRegistry.keyToCallback.remove(currentKey);
                return;
            } else {
                if (Lifecycle.Event.ON_DESTROY.equals(event)) {
                    resultRegistry.unregister(currentKey);
                    return;
                }
                return;
            }
        }
        HashMap keyToCallback = resultRegistry.keyToCallback;
        Bundle pendingResults = resultRegistry.pendingResults;
        HashMap parsedPendingResults = resultRegistry.parsedPendingResults;
        ResultContract resultContract = this.contract;
        ResultCallback resultCallback = this.callback;
        keyToCallback.put(currentKey, new RegisteredCallback(resultContract, resultCallback));
        // Results that were already parsed are delivered first and removed, so a later start does
        // not deliver them again.
        if (parsedPendingResults.containsKey(currentKey)) {
            Object parsedResult = parsedPendingResults.get(currentKey);
            parsedPendingResults.remove(currentKey);
            resultCallback.onResult(parsedResult);
        }
        // A raw ActivityResult kept in the bundle is parsed with this observer's contract from its
        // result code and data intent before delivery, then removed.
        ActivityResult activityResult = (ActivityResult) pendingResults.getParcelable(currentKey);
        if (activityResult != null) {
            pendingResults.remove(currentKey);
            resultCallback.onResult(resultContract.parseResult(activityResult.getResultCode(), activityResult.getData()));
        }
    }
}
