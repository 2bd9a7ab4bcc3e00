/*
 * A visitable tagged with an integer kind; accept passes itself to the visitor's dispatchVisit,
 * and both branches do this for every kind.
 */
package unnamed;

public final class KindedVisitable extends Visitable {
    public final int kind;

    public KindedVisitable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(RecordingSessionStore visitor) {
        switch (this.kind) {
            case 0:
                visitor.dispatchVisit(this);
                return;
            default:
                visitor.dispatchVisit(this);
                return;
        }
    }
}
