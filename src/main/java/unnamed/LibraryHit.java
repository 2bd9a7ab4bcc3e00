/*
 * Immutable record of one search hit; equality, hashing and text form are all built from the same
 * five string fields.
 */
package unnamed;

public final class LibraryHit {

    public final String hitId;

    public final String title;

    public final String type;

    public final String snippet;

    public final String noteSource;

    public LibraryHit(String hitId, String title, String type, String snippet, String noteSource) {
        this.hitId = hitId;
        this.title = title;
        this.type = type;
        this.snippet = snippet;
        this.noteSource = noteSource;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LibraryHit)) {
            return false;
        }
        LibraryHit other = (LibraryHit) obj;
        // Each field is compared with String.equals on this object's side, so every field must be
        // non-null; a null hitId, for example, throws here instead of returning false.
        if (this.hitId.equals(other.hitId) && this.title.equals(other.title) && this.type.equals(other.type) && this.snippet.equals(other.snippet) && this.noteSource.equals(other.noteSource)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Starts from hitId's hash times 31, folds in title, type and snippet through
        // HashUtils.combine with 31, then adds noteSource's hash, covering exactly the fields
        // equals checks.
        return this.noteSource.hashCode() + HashUtils.combine(HashUtils.combine(HashUtils.combine(this.hitId.hashCode() * 31, 31, this.title), 31, this.type), 31, this.snippet);
    }

    public final String toString() {
        StringBuilder builder = FormatHelper.startBuilder("LibraryHit(id=", this.hitId, ", title=", this.title, ", type=");
        FormatHelper.appendParts(builder, this.type, ", snippet=", this.snippet, ", noteSource=");
        return FormatHelper.finish(builder, this.noteSource, ")");
    }
}
