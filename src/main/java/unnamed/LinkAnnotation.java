/*
 * Document node for a link: accept routes it to the store's dispatchVisit, and describe prints
 * both mutable fields, showing null when one is unset.
 */
package unnamed;

public final class LinkAnnotation extends DocumentNode {
    public String destination;
    public String title;

    @Override
    public final void accept(RecordingSessionStore sessionStore) {
        sessionStore.dispatchVisit(this);
    }

    @Override
    public final String describe() {
        return "destination=" + this.destination + ", title=" + this.title;
    }
}
