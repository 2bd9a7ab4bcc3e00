/*
 * Switches an app component between explicitly enabled and disabled through PackageManager with
 * DONT_KILL_APP, so the app process keeps running. The current setting is read first and the write
 * is skipped when it already matches. Any exception is logged rather than thrown.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 组件启用/禁用工具类
 *
 * 提供 Android 组件（Activity、Service、Receiver 等）的启用/禁用功能，
 * 组件已处于目标状态时跳过设置。
 */
public abstract class ComponentToggler {
    public static final String tag = WorkLogger.makeTag("PackageManagerHelper");

    // 设置组件启用状态
    public static void setComponentEnabled(Context context, Class<?> component, boolean enabled) {
        String configName = enabled ? "enabled" : "disabled";
        try {
            ComponentName componentName = new ComponentName(context, component.getName());
            int componentEnabledSetting = context.getPackageManager().getComponentEnabledSetting(componentName);
            // A component in the default state counts as not enabled, so enabling it always writes
            // an explicit enabled state, while disabling it is skipped.
            boolean isComponentEnabled = componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    && componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            if (enabled == isComponentEnabled) {
                WorkLogger.get().info(tag, "Skipping component enablement for " + component.getName());
            } else {
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, component.getName()),
                        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                WorkLogger.get().info(tag, component.getName() + " " + (enabled ? "enabled" : "disabled"));
            }
        } catch (Exception error) {
            // The log message has no space between the class name and "could".
            WorkLogger.get().error(tag, component.getName() + "could not be " + configName, error);
        }
    }
}
