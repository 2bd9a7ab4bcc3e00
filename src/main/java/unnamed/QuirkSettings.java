/*
 * Decides whether a workaround identified by its class is applied, by combining a global switch
 * with two override sets. The constructor takes private copies of the override sets. isEnabledFor
 * checks force-enable first, then force-disable, and only then the switch and the device report.
 * Equality, hash and text form all cover the switch and both sets.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class QuirkSettings {
    public final boolean enabledWhenDeviceHasQuirk;
    public final Set forceDisabledQuirks;
    public final Set forceEnabledQuirks;

    /**
     * A null set becomes the shared immutable empty set and a non-null one is copied into a new
     * HashSet, so neither field is ever null and later changes to the caller's set leave this
     * object unchanged.
     */
    public QuirkSettings(boolean enabledWhenDeviceHasQuirk, HashSet forceEnabled, HashSet forceDisabled) {
        this.enabledWhenDeviceHasQuirk = enabledWhenDeviceHasQuirk;
        Set set;
        if (forceEnabled == null) {
            set = Collections.EMPTY_SET;
        } else {
            set = new HashSet(forceEnabled);
        }
        this.forceEnabledQuirks = set;
        Set set2;
        if (forceDisabled == null) {
            set2 = Collections.EMPTY_SET;
        } else {
            set2 = new HashSet(forceDisabled);
        }
        this.forceDisabledQuirks = set2;
    }

    /**
     * Example: a class listed in both sets returns true, because force-enable is checked first; a
     * class in neither set, with the switch on and deviceHasQuirk false, returns false, since the
     * switch and deviceHasQuirk must both be true.
     */
    public final boolean isEnabledFor(Class quirkClass, boolean deviceHasQuirk) {
        if (!this.forceEnabledQuirks.contains(quirkClass)) {
            if (this.forceDisabledQuirks.contains(quirkClass)) {
                return false;
            }
            if (!this.enabledWhenDeviceHasQuirk || !deviceHasQuirk) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean flagsEqual;
        boolean result;
        if (!(obj instanceof QuirkSettings)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        QuirkSettings quirkSettings = (QuirkSettings) obj;
        if (this.enabledWhenDeviceHasQuirk == quirkSettings.enabledWhenDeviceHasQuirk) {
            flagsEqual = true;
        } else {
            flagsEqual = false;
        }
        boolean enabledEqual = flagsEqual & Objects.equals(this.forceEnabledQuirks, quirkSettings.forceEnabledQuirks);
        if (!Objects.equals(this.forceDisabledQuirks, quirkSettings.forceDisabledQuirks) || !enabledEqual) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[]{Boolean.valueOf(this.enabledWhenDeviceHasQuirk), this.forceEnabledQuirks, this.forceDisabledQuirks});
    }

    @Override
    public final String toString() {
        return "QuirkSettings{enabledWhenDeviceHasQuirk=" + this.enabledWhenDeviceHasQuirk + ", forceEnabledQuirks=" + this.forceEnabledQuirks + ", forceDisabledQuirks=" + this.forceDisabledQuirks + "}";
    }
}
