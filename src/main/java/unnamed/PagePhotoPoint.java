/*
 * Immutable x/y float pair with value equality, so equal coordinates give equal objects and equal
 * hashes.
 */
package unnamed;

public final class PagePhotoPoint {
    public final float x;
    public final float y;

    public PagePhotoPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PagePhotoPoint)) {
            return false;
        }
        PagePhotoPoint other = (PagePhotoPoint) object;
        // Float.compare counts NaN as equal to NaN and tells 0.0f from -0.0f, which matches
        // Float.hashCode, so equals and hashCode stay consistent.
        return Float.compare(this.x, other.x) == 0 && Float.compare(this.y, other.y) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
    }

    @Override
    public final String toString() {
        return "PagePhotoPoint(x=" + this.x + ", y=" + this.y + ")";
    }
}
