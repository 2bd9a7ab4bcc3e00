/*
 * A DialogState holding one UpdateInfo. Equality, hash and text come from that release alone.
 */
package unnamed;

public final class ReleaseAvailable implements DialogState {
    public final UpdateInfo release;

    public ReleaseAvailable(UpdateInfo updateInfo) {
        this.release = updateInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another ReleaseAvailable can match, even if a different state type holds an equal
        // release.
        if (obj instanceof ReleaseAvailable) {
            return this.release.equals(((ReleaseAvailable) obj).release);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.release.hashCode();
    }

    @Override
    public final String toString() {
        return "Available(release=" + this.release + ")";
    }
}
