/*
 * Immutable record of four graphics strings, the GL and EGL versions and their extension lists,
 * with value-based equality, hashing and a readable toString.
 */
package unnamed;

public final class GraphicDeviceInfo {

    public final String glVersion;
    public final String eglVersion;
    public final String glExtensions;
    public final String eglExtensions;

    /**
     * All four arguments must be non-null, because equals and hashCode call methods on each field.
     */
    public GraphicDeviceInfo(String glVersion, String eglVersion, String glExtensions, String eglExtensions) {
        this.glVersion = glVersion;
        this.eglVersion = eglVersion;
        this.glExtensions = glExtensions;
        this.eglExtensions = eglExtensions;
    }

    public final boolean equals(Object obj) {
        if (obj != this) {
            return (obj instanceof GraphicDeviceInfo) && this.glVersion.equals(((GraphicDeviceInfo) obj).glVersion) && this.eglVersion.equals(((GraphicDeviceInfo) obj).eglVersion) && this.glExtensions.equals(((GraphicDeviceInfo) obj).glExtensions) && this.eglExtensions.equals(((GraphicDeviceInfo) obj).eglExtensions);
        }
        return true;
    }

    public final int hashCode() {
        // Folds the four field hashes in order, XORing each one in and multiplying by 1000003, so
        // equal records hash alike and the field order matters.
        return ((((((this.glVersion.hashCode() ^ 1000003) * 1000003) ^ this.eglVersion.hashCode()) * 1000003) ^ this.glExtensions.hashCode()) * 1000003) ^ this.eglExtensions.hashCode();
    }

    public final String toString() {
        return "GraphicDeviceInfo{glVersion=" + this.glVersion + ", eglVersion=" + this.eglVersion + ", glExtensions=" + this.glExtensions + ", eglExtensions=" + this.eglExtensions + "}";
    }
}
