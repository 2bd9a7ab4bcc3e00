/*
 * Value type wrapping one title string; equality and hash both come from title alone. The title
 * must be non-null, since equals and hashCode call methods on it.
 */
package unnamed;

public final class ScreenState {
    public final String title;

    public ScreenState(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ScreenState && this.title.equals(((ScreenState) obj).title);
    }

    @Override
    public int hashCode() {
        return this.title.hashCode();
    }

    @Override
    public String toString() {
        return HashUtils.concat("State(title=", this.title, ")");
    }
}
