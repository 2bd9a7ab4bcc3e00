/*
 * Exposes a single shared instance that is created when the class loads.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class RegistryHolder {
    public static final RegistryHolder INSTANCE;

    static {
        RegistryHolder holder = new RegistryHolder();
        new LinkedHashMap<>();
        INSTANCE = holder;
    }
}
