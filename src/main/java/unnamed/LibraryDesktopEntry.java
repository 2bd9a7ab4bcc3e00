/*
 * Immutable pair of a library id and name, with equality, hashing and string form based on both
 * fields.
 */
package unnamed;

public final class LibraryDesktopEntry {
    public final String libraryId;
    public final String libraryName;

    public LibraryDesktopEntry(String libraryId, String libraryName) {
        this.libraryId = libraryId;
        this.libraryName = libraryName;
    }

    @Override
    public final String toString() {
        // The string form is labelled LibraryDesktop, for example "LibraryDesktop(id=a, name=b)".
        return "LibraryDesktop(id=" + this.libraryId + ", name=" + this.libraryName + ")";
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes with multiplier 31. Both fields must be non-null, or hashCode
        // and equals throw NullPointerException.
        return (this.libraryId.hashCode() * 31 + this.libraryName.hashCode());
    }

    @Override
    public final boolean equals(Object other) {
        return this == other ||
                other instanceof LibraryDesktopEntry &&
                        this.libraryId.equals(((LibraryDesktopEntry) other).libraryId) &&
                        this.libraryName.equals(((LibraryDesktopEntry) other).libraryName);
    }
}
