/*
 * Immutable FlagState whose single boolean is fixed at construction.
 */
package unnamed;

public final class FlagHolder implements FlagState
{
    public final boolean enabled;
    
    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
