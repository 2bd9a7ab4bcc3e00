/*
 * Pairs a Uri with a boolean flag as a value compared on both fields.
 */
package unnamed;

import android.net.Uri;

public final class UriEntry {

    public final Uri uri;

    public final boolean flag;

    public UriEntry(Uri uri, boolean z) {
        this.uri = uri;
        this.flag = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Null or an object of any other class compares unequal.
        if (obj == null || !UriEntry.class.equals(obj.getClass())) {
            return false;
        }
        UriEntry other = (UriEntry) obj;
        if (!this.uri.equals(other.uri) || this.flag != other.flag) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixes the same two fields equals compares, so equal entries hash alike.
        return Boolean.hashCode(this.flag) + (this.uri.hashCode() * 31);
    }
}
