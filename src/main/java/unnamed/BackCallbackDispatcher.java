/*
 * Builds OnBackInvokedCallback objects by wrapping the given PlaybackCallbacks in an adapter that
 * also holds this factory.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackCallbackDispatcher extends BackCallbackFactory {
    @Override
    public final OnBackInvokedCallback createCallback(PlaybackCallbacks callbacks) {
        return new BackInvokedCallbackAdapter(this, callbacks);
    }
}
