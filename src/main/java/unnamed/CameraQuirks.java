/*
 * Reads three camera quirks from two QuirkSettings objects at construction and, on request, closes
 * a list of DeferrableSurfaces when any of those quirks is present. TextureViewIsClosedQuirk is
 * looked up in the second settings object, and the other two in the first.
 */
package unnamed;
import androidx.camera.core.Logger;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.Quirks;

import androidx.camera.camera2.internal.compat.quirk.ConfigureSurfaceToSecondarySessionFailQuirk;
import androidx.camera.camera2.internal.compat.quirk.PreviewOrientationIncorrectQuirk;
import androidx.camera.camera2.internal.compat.quirk.TextureViewIsClosedQuirk;

import java.util.ArrayList;
import java.util.Iterator;

public final class CameraQuirks {
    public final boolean previewOrientationIncorrect;
    public final boolean secondarySessionFails;
    public final boolean textureViewClosed;

    public CameraQuirks(Quirks quirkSettings, Quirks quirkSettings2) {
        this.textureViewClosed = quirkSettings2.contains(TextureViewIsClosedQuirk.class);
        this.previewOrientationIncorrect = quirkSettings.contains(PreviewOrientationIncorrectQuirk.class);
        this.secondarySessionFails = quirkSettings.contains(ConfigureSurfaceToSecondarySessionFailQuirk.class);
    }

    public final void forceCloseDeferrableSurfaces(ArrayList arrayList) {
        // Does nothing when no quirk applies or the list is null. Otherwise it closes the surfaces
        // in list order and logs once after the loop, even when the list is empty.
        if ((this.textureViewClosed || this.previewOrientationIncorrect || this.secondarySessionFails) && arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((DeferrableSurface) it.next()).close();
            }
            Logger.d("ForceCloseDeferrableSurface", "deferrableSurface closed");
        }
    }
}
