/*
 * A serializable singleton whose deserialization yields the shared INSTANCE, so identity checks
 * against it still hold.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyMarker implements Serializable {
    public static final EmptyMarker INSTANCE = new EmptyMarker();
    private static final long serialVersionUID = 0;

    // deserialization hands back the shared instance
    private Object readResolve() {
        return INSTANCE;
    }
}
