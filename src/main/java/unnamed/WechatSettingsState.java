/*
 * Immutable snapshot of the WeChat settings screen, holding the binding, the device list and the
 * busy and error flags, with value equality. A copy helper builds a modified state by taking each
 * field either from its arguments or from an existing state, chosen by mask bits.
 */
package unnamed;

import ai.brironex.data.remote.api.WechatBinding;
import ai.brironex.data.remote.api.WechatDesktop;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class WechatSettingsState {
    public final WechatBinding binding;
    public final List<WechatDesktop> devices;
    public final boolean busy;
    public final boolean error;

    /**
     * Mask bit 1 drops the binding to null and bit 2 replaces the devices with
     * EmptyItems.INSTANCE; busy always starts false.
     */
    public WechatSettingsState(WechatBinding wechatBinding, ArrayList devices, int mask) {
        this((mask & 1) != 0 ? null : wechatBinding, (mask & 2) != 0 ? CollectionsKt.emptyList() : devices, false, (mask & 8) == 0);
    }

    public WechatSettingsState() {
        this(null, null, 15);
    }

    public WechatSettingsState(WechatBinding wechatBinding, List<WechatDesktop> devices) {
        this(wechatBinding, devices, false, false);
    }

    public WechatSettingsState(WechatBinding wechatBinding, List<WechatDesktop> devices, boolean busy, boolean error) {
        this.binding = wechatBinding;
        this.devices = devices;
        this.busy = busy;
        this.error = error;
    }

    /**
     * Bits 1, 2, 4 and 8 keep the existing binding, devices, busy and error respectively, and a
     * clear bit takes the passed value instead. For example, mask 13 replaces only the devices.
     */
    public static WechatSettingsState copy(WechatSettingsState state, WechatBinding wechatBinding, ArrayList devices, boolean busy, boolean error, int mask) {
        List deviceList = devices;
        if ((mask & 1) != 0) {
            wechatBinding = state.binding;
        }
        if ((mask & 2) != 0) {
            deviceList = state.devices;
        }
        if ((mask & 4) != 0) {
            busy = state.busy;
        }
        if ((mask & 8) != 0) {
            error = state.error;
        }
        return new WechatSettingsState(wechatBinding, deviceList, busy, error);
    }

    /** WechatDesktopSync's name for busy. */
    public final boolean getLoading() {
        return busy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WechatSettingsState)) {
            return false;
        }
        WechatSettingsState wechatSettingsState = (WechatSettingsState) obj;
        return Intrinsics.areEqual(this.binding, wechatSettingsState.binding) && Intrinsics.areEqual(this.devices, wechatSettingsState.devices) && this.busy == wechatSettingsState.busy && this.error == wechatSettingsState.error;
    }

    @Override
    public final int hashCode() {
        WechatBinding wechatBinding = this.binding;
        // A null binding contributes 0, so hashing does not fail on an unbound state.
        int result = (wechatBinding == null ? 0 : wechatBinding.hashCode()) * 31;
        int mixed = ((this.devices.hashCode() + result) * 31 + Boolean.hashCode(this.busy)) * 31;
        return Boolean.hashCode(this.error) + mixed;
    }

    @Override
    public final String toString() {
        return "WechatSettingsState(binding=" + this.binding + ", devices=" + this.devices + ", busy=" + this.busy + ", error=" + this.error + ")";
    }
}
