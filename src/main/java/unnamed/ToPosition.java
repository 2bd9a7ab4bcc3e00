/*
 * Scroll request that targets a single page point. Equality, hashing and the string form all
 * derive from that point alone, so two requests to equal points compare equal.
 */
package unnamed;

public final class ToPosition implements ScrollRequest {
    public final PagePoint position;

    public ToPosition(PagePoint position) {
        // getClass() serves as a null check, so construction fails for a null position.
        position.getClass();
        this.position = position;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ToPosition)) {
            return false;
        }
        ToPosition that = (ToPosition) other;
        return ObjectUtils.areEqual(this.position, that.position);
    }

    @Override
    public final int hashCode() {
        return this.position.hashCode();
    }

    @Override
    public final String toString() {
        return "ToPosition(position=" + this.position + ")";
    }
}
