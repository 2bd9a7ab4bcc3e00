/*
 * Wraps a possibly null value so that two wrappers are equal when ObjectUtils.areEqual holds for
 * their values. Its hash is the value's hash times a fixed multiplier, and a null value hashes to
 * 0.
 */
package unnamed;

public final class EqualityWrapper {
    public final WrappedValue value;

    public EqualityWrapper(WrappedValue wrappedValue) {
        this.value = wrappedValue;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EqualityWrapper) {
            if (ObjectUtils.areEqual(this.value, ((EqualityWrapper) obj).value)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        WrappedValue wrappedValue = this.value;
        return (wrappedValue != null ? wrappedValue.hashCode() : 0) * 1742810335;
    }
}
