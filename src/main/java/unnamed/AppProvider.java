/*
 * Returns the BrironexApp held in BrironexApp.instance, handing off to
 * Intrinsics.throwUninitializedPropertyAccessException when none is set yet.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import ai.brironex.BrironexApp;

public final class AppProvider {
    public static BrironexApp requireApp() {
        BrironexApp app = BrironexApp.instance;
        if (app != null) {
            return app;
        }
        Intrinsics.throwUninitializedPropertyAccessException("instance");
        throw null;
    }

    /** The application as a Context, for resources read outside any screen. */
    public static android.content.Context getContext() {
        return requireApp();
    }
}
