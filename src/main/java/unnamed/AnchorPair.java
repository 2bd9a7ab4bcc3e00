/*
 * Pairs a LookupInfo with an AnchorInfo as two final fields.
 */
package unnamed;

public final class AnchorPair {

    public final AnchorInfo anchor;
    public final LookupInfo lookup;

    public AnchorPair(LookupInfo lookup, AnchorInfo anchor) {
        this.anchor = anchor;
        this.lookup = lookup;
    }
}
