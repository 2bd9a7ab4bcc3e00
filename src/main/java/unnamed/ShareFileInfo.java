/*
 * Value holder for a file being shared, made of display name, name and extension, compared and
 * hashed field by field.
 */
package unnamed;

public final class ShareFileInfo {
    public final String displayName;
    public final String extension;
    public final String name;

    public ShareFileInfo(String displayName, String name, String extension) {
        this.displayName = displayName;
        this.name = name;
        this.extension = extension;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ShareFileInfo) {
            ShareFileInfo shareFileInfo = (ShareFileInfo) obj;
            // All three fields must be non-null here and in hashCode, or a NullPointerException
            // follows.
            return this.displayName.equals(shareFileInfo.displayName) && this.name.equals(shareFileInfo.name) && this.extension.equals(shareFileInfo.extension);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields that equals compares, so equal objects always hash alike.
        return this.extension.hashCode() + HashUtils.combine(this.displayName.hashCode() * 31, 31, this.name);
    }

    @Override
    public final String toString() {
        // Produces text of the form ShareFileInfo(displayName=a, name=b, extension=c).
        StringBuilder builder = FormatHelper.startBuilder("ShareFileInfo(displayName=", this.displayName, ", name=", this.name, ", extension=");
        return FormatHelper.finishBuilder(builder, this.extension, ")");
    }
}
