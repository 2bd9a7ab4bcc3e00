/*
 * Immutable record of device details; getClass() throws NullPointerException for a null name,
 * model or Build.MODEL, while version, timestamp and extra may be null.
 */
package unnamed;

import android.os.Build;

public final class DeviceInfo2 {
    public final String name;
    public final String version;
    public final String model;
    public final Long timestamp;
    public final String extra;

    public DeviceInfo2(String name, String version, String model, Long timestamp, String extra) {
        // Build.MODEL is only read and null-checked here; the model argument is what gets stored.
        String deviceModel = Build.MODEL;
        name.getClass();
        model.getClass();
        deviceModel.getClass();
        this.name = name;
        this.version = version;
        this.model = model;
        this.timestamp = timestamp;
        this.extra = extra;
    }
}
