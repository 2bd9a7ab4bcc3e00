/*
 * Pairs a label with whether that option is enabled.
 */
package unnamed;

public final class ToggleOption {
    public final String label;
    public final boolean enabled;

    public ToggleOption(String label, boolean enabled) {
        this.enabled = enabled;
        this.label = label;
    }
}
