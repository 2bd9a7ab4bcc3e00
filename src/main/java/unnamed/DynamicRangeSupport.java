/*
 * Reports standard dynamic range as the only supported range and exposes no platform
 * DynamicRangeProfiles, so unwrap returns null. A shared instance is wrapped in FACTORY with
 * selector 23.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Collections;
import java.util.Set;

public final class DynamicRangeSupport implements DynamicRangeProfilesProvider {
    public static final ViewerAdapter FACTORY = new ViewerAdapter(new DynamicRangeSupport(), 23);
    public static final Set SUPPORTED = Collections.singleton(DynamicRangeSpec.STANDARD);

    @Override
    public final DynamicRangeProfiles unwrap() {
        return null;
    }

    @Override
    public final Set getCaptureRequestConstraints(DynamicRangeSpec dynamicRange) {
        // Any range other than STANDARD fails the argument check. Both methods return the same
        // single-element set.
        Checks.checkArgument("DynamicRange is not supported: " + dynamicRange, DynamicRangeSpec.STANDARD.equals(dynamicRange));
        return SUPPORTED;
    }

    @Override
    public final Set getSupportedDynamicRanges() {
        return SUPPORTED;
    }
}
