/*
 * Serves an OptionBundle as its option provider and reads the identifier through the
 * ReadableConfig retrieve method.
 */
package unnamed;
import androidx.camera.core.impl.ReadableConfig;

public final class ProviderAdapter implements ProvidedConfig, IdentifiedConfig, ReadableConfig {
    public final OptionBundle delegate;

    public ProviderAdapter(OptionBundle delegate) {
        this.delegate = delegate;
    }

    @Override
    public final OptionProvider getProvider() {
        return this.delegate;
    }

    @Override
    public final int getIdentifier() {
        // A null stored under IDENTIFIER makes the unboxing throw NullPointerException.
        return ((Integer) retrieve(ConfigKeys.IDENTIFIER)).intValue();
    }
}
