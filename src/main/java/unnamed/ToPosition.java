/*
 * Scroll request that targets a single page point. Equality, hashing and the string form all
 * derive from that point alone, so two requests to equal points compare equal.
 */
package unnamed;

public final class ToPosition implements androidx.pdf.view.DeferredScrollTarget {
    public final androidx.pdf.PdfPoint position;

    public ToPosition(androidx.pdf.PdfPoint position) {
        // getClass() serves as a null check, so construction fails for a null position.
        position.getClass();
        this.position = position;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof unnamed.ToPosition)) {
            return false;
        }
        unnamed.ToPosition that = (unnamed.ToPosition) other;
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
