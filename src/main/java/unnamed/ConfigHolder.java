/*
 * Wraps one Config in a holder whose reference cannot be reassigned after construction.
 */
package unnamed;

public final class ConfigHolder {
    public final Config config;

    public ConfigHolder(Config config) {
        this.config = config;
    }
}
