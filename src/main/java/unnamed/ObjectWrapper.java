/*
 * Wraps an object in an InputConfigurationWrapper, using the API 31 subclass on SDK 31 or later;
 * wrap returns null for null. Equality delegates to the wrapped impls, while hashCode and toString
 * come from the impl's configuration.
 */
package unnamed;

import android.os.Build;

public final class ObjectWrapper {
    public final InputConfigurationWrapper impl;

    public ObjectWrapper(InputConfigurationWrapper impl) {
        this.impl = impl;
    }

    public static ObjectWrapper wrap(Object obj) {
        if (obj == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 31) {
            return new ObjectWrapper(new InputConfigurationWrapperApi31(obj));
        }
        return new ObjectWrapper(new InputConfigurationWrapper(obj));
    }

    @Override
    public final boolean equals(Object obj) {
        // An argument that is not an ObjectWrapper, including null, is never equal.
        if (!(obj instanceof ObjectWrapper)) {
            return false;
        }
        return this.impl.equals(((ObjectWrapper) obj).impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.configuration.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.configuration.toString();
    }
}
