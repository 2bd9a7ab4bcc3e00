/*
 * Corner size that ignores the given bounds and always reports the same stored value. Equality and
 * hashing depend only on that value, so two instances built with the same float compare equal and
 * share a hash code. toString shows the value with a px suffix, such as 8.0px for 8f.
 */
package unnamed;
import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {
    public final float size;

    public FixedCornerSize(float f) {
        this.size = f;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        return this.size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedCornerSize)) {
            return false;
        }
        float f = ((FixedCornerSize) obj).size;
        if (this.size != f) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.size)});
    }

    @Override
    public final String toString() {
        return this.size + "px";
    }
}
