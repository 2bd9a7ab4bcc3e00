/*
 * A Material CornerSize that adds a fixed offset to another corner size and clamps the sum at
 * zero. Nested offset wrappers collapse into one at construction, and equality compares the inner
 * size and the offset.
 */
package unnamed;
import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {

    public final float offset;
    public final CornerSize inner;

    public OffsetCornerSize(float offset, CornerSize cornerSize) {
        // Flatten nested offsets into a single wrapper.
        while (cornerSize instanceof OffsetCornerSize) {
            // Offsets add up while unwrapping. For example, new OffsetCornerSize(2, new
            // OffsetCornerSize(3, base)) stores an offset of 5 with base as inner.
            offset += ((OffsetCornerSize) cornerSize).offset;
            cornerSize = ((OffsetCornerSize) cornerSize).inner;
        }

        this.inner = cornerSize;
        this.offset = offset;
    }

    @Override
    public final float getCornerSize(final RectF rectF) {
        // Negative sums clamp to zero: an inner size of 4 with an offset of -6 gives 0, not -2.
        return Math.max(0.0f, this.inner.getCornerSize(rectF) + this.offset);
    }

    @Override
    public final boolean equals(final Object object) {
        if (this == object)
            return true;
        if (!(object instanceof OffsetCornerSize))
            return false;
        
        final OffsetCornerSize cornerSize = (OffsetCornerSize) object;
        return this.inner.equals(cornerSize.inner) && this.offset == cornerSize.offset;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] { this.inner, this.offset });
    }
}
