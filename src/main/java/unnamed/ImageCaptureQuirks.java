/*
 * Resolves two camera workaround flags once, at construction, from a Quirks set; which
 * quirks are consulted depends on the variant. Callers only read the two final booleans
 * afterwards.
 */
package unnamed;

import androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;
import androidx.camera.camera2.internal.compat.quirk.CrashWhenTakingPhotoWithAutoFlashAEModeQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailWithAutoFlashQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;

import androidx.camera.core.impl.Quirks;

import java.util.Iterator;

public final class ImageCaptureQuirks {
    public final boolean primaryQuirkEnabled;
    public final boolean secondaryQuirkEnabled;

    public ImageCaptureQuirks(Quirks quirks, int variant) {
        // Any variant other than 1 checks the auto-flash quirks, and the second flag reads the
        // device-level DeviceQuirks instead of the passed set.
        if (variant != 1) {
            this.primaryQuirkEnabled = quirks.contains(ImageCaptureFailWithAutoFlashQuirk.class);
            this.secondaryQuirkEnabled = DeviceQuirks.get(CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.class) != null;
            return;
        }
        // Enabled when any preview quirk asks for the workaround.
        boolean found = false;
        // Stops at the first quirk whose workaroundByCaptureIntentPreview() is true; an empty list leaves the flag false.
        Iterator it = quirks.getAll(CaptureIntentPreviewQuirk.class).iterator();
        while (it.hasNext()) {
            if (((CaptureIntentPreviewQuirk) it.next()).workaroundByCaptureIntentPreview()) {
                found = true;
                break;
            }
        }
        this.primaryQuirkEnabled = found;
        this.secondaryQuirkEnabled = quirks.contains(ImageCaptureFailedForVideoSnapshotQuirk.class);
    }
}
