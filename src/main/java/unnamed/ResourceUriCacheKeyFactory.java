/*
 * Builds image cache keys from a Uri; android.resource Uris get the night-mode bits appended, so
 * light and dark variants are cached apart.
 */
package unnamed;

import android.net.Uri;

public final class ResourceUriCacheKeyFactory implements coil.key.Keyer {
    @Override
    public final String key(Object obj, coil.request.Options imageOptions) {
        Uri uri = (Uri) obj;
        if (ObjectUtils.areEqual(uri.getScheme(), "android.resource")) {
            // uiMode & 48 keeps the night-mode bits, e.g. a key ending in "-32" in night mode.
            return String.valueOf(uri) + "-" + (imageOptions.getContext().getResources().getConfiguration().uiMode & 48);
        }
        return uri.toString();
    }
}
