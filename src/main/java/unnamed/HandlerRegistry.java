/*
 * Pairs an Android Handler given at construction with an initially empty, untyped HashMap.
 */
package unnamed;

import android.os.Handler;

import java.util.HashMap;

public final class HandlerRegistry {

    public final HashMap map = new HashMap<>();
    public final Handler handler;

    public HandlerRegistry(Handler handler) {
        this.handler = handler;
    }

}
