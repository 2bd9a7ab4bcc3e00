/*
 * Immutable value that pairs a current index with a list of highlight bounds and is compared and
 * hashed by both fields.
 */
package unnamed;

import java.util.List;

public final class HighlightData {
    public final int currentIndex;
    public final List highlightBounds;

    public HighlightData(int i, List list) {
        this.currentIndex = i;
        this.highlightBounds = list;
    }

    /**
     * Equal only to another HighlightData with the same index and an equal bounds list.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof HighlightData) {
            HighlightData highlightData = (HighlightData) obj;
            if (this.currentIndex == highlightData.currentIndex && this.highlightBounds.equals(highlightData.highlightBounds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer.hashCode returns the int itself, so index 2 with a list hash of 10 gives 10 + 2 * 31
     * = 72.
     */
    public final int hashCode() {
        return this.highlightBounds.hashCode() + (Integer.hashCode(this.currentIndex) * 31);
    }

    public final String toString() {
        return "HighlightData(currentIndex=" + this.currentIndex + ", highlightBounds=" + this.highlightBounds + ")";
    }
}
