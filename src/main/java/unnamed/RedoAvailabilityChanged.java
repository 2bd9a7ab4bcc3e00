package unnamed;

/**
 * An immutable event saying whether redo is possible. Two instances are equal and hash alike
 * exactly when their canRedo flags match, so events can be compared or deduplicated by value.
 */
public final class RedoAvailabilityChanged implements ProviderInterface {
    public final boolean canRedo;

    public RedoAvailabilityChanged(boolean canRedo) {
        this.canRedo = canRedo;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RedoAvailabilityChanged) {
            return this.canRedo == ((RedoAvailabilityChanged) obj).canRedo;
        }
        return false;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.canRedo);
    }

    public final String toString() {
        return "RedoAvailabilityChanged(canRedo=" + this.canRedo + ")";
    }
}
