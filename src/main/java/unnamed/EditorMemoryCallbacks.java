/*
 * Forwards Android memory-pressure signals to the embedded editor by calling trimMemory on the
 * bridge's embedded object, and ignores configuration changes.
 */
package unnamed;

import ai.brironex.ui.editor.NativeBridge;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Reacts to OS memory pressure ({@link ComponentCallbacks2}) by trimming the embedded editor's memory.
 */
public final class EditorMemoryCallbacks implements ComponentCallbacks2 {

    /**
     * The bridge is fixed at construction, and its embedded object receives every trim request.
     */
    public final NativeBridge bridge;

    public EditorMemoryCallbacks(NativeBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onTrimMemory(int level) {
        // Any trim level at or above RUNNING_LOW, except the UI-hidden level, trims memory.
        if (level >= TRIM_MEMORY_RUNNING_LOW && level != TRIM_MEMORY_UI_HIDDEN) {
            bridge.getEmbedded().trimMemory();
        }
    }

    @Override
    public final void onLowMemory() {
        // A low-memory callback trims without any level check.
        bridge.getEmbedded().trimMemory();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Nothing to do on configuration changes.
    }
}
