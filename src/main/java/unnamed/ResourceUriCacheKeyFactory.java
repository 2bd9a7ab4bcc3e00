/*
 * Builds image cache keys from a Uri; android.resource Uris get the night-mode bits appended, so
 * light and dark variants are cached apart.
 */
package unnamed;

import android.net.Uri;

public final class ResourceUriCacheKeyFactory implements CacheKeyFactory {
    @Override
    public final String createKey(Object obj, ImageOptions imageOptions) {
        Uri uri = (Uri) obj;
        if (ObjectUtils.areEqual(uri.getScheme(), "android.resource")) {
            // uiMode & 48 keeps the night-mode bits, e.g. a key ending in "-32" in night mode.
            return String.valueOf(uri) + "-" + (imageOptions.context.getResources().getConfiguration().uiMode & 48);
        }
        return uri.toString();
    }
}
