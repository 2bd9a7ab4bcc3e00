/*
 * Static accessors that cast an untyped object to android.graphics.drawable.Icon and read its
 * package, type, resource id or URI; any argument that is not an Icon throws ClassCastException.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

public abstract class IconAccessor {
    public static String getIconResPackage(Object obj) {
        return ((Icon) obj).getResPackage();
    }

    public static int getIconType(Object obj) {
        return ((Icon) obj).getType();
    }

    public static int getIconResId(Object obj) {
        return ((Icon) obj).getResId();
    }

    public static Uri getIconUri(Object obj) {
        return ((Icon) obj).getUri();
    }
}
