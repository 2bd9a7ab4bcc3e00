/*
 * One callable that dispatches on kind: kind 0 casts its argument to MainActivity and attaches it
 * to the bridge, and any other kind casts it to String and initializes the bridge.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import ai.brironex.MainActivity;
import ai.brironex.ui.editor.NativeBridge;

public final class NativeBridgeFunction implements Function1 {
    public final int kind;
    public final NativeBridge bridge;

    public NativeBridgeFunction(NativeBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                return NativeBridge.attachActivity(this.bridge, (MainActivity) arg);
            default:
                return NativeBridge.initializeBridge(this.bridge, (String) arg);
        }
    }
}
