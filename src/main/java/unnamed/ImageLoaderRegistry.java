/*
 * Registry that maps URL schemes and MIME types to image loaders, filled once in the constructor.
 * Scheme fetchers go into schemeLoaders through registerLoader, while SVG and GIF loaders go into
 * mimeLoaders only when their feature flags are set. Changes are refused once configured is true,
 * and a resource loader backed by the system resources is always created.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class ImageLoaderRegistry {
    public ExecutorService executor;
    public boolean configured;
    /**
     * Both maps use HashMap.put, so a later registration for the same scheme or MIME type replaces
     * the earlier one.
     */
    public final HashMap schemeLoaders = new HashMap(3);
    public final HashMap mimeLoaders = new HashMap(3);
    public final ResourceLoader resourceLoader;

    public ImageLoaderRegistry() {
        registerLoader(new DataUriFetcher(new TlsPinning(), new ContentHelper()));
        registerLoader(new DataUriFetcher());
        // SVG support is registered only when svgAvailable is set, under the single key
        // "image/svg+xml".
        if (ImageFeatures.svgAvailable) {
            SvgLoader svgLoader = new SvgLoader(Resources.getSystem());
            if (this.configured) {
                Logger2.illegalStateException("ImagesPlugin has already been configured and cannot be modified any further");
                throw null;
            }
            Iterator it = Collections.singleton("image/svg+xml").iterator();
            while (it.hasNext()) {
                this.mimeLoaders.put((String) it.next(), svgLoader);
            }
        }
        boolean gifAvailable = GifFeatures.available;
        if (gifAvailable) {
            GifLoader gifLoader = new GifLoader();
            if (!gifAvailable) {
                Logger2.illegalStateException("`pl.droidsonroids.gif:android-gif-drawable:*` dependency is missing, please add to your project explicitly if you wish to use GIF media-decoder");
                throw null;
            } else if (this.configured) {
                Logger2.illegalStateException("ImagesPlugin has already been configured and cannot be modified any further");
                throw null;
            } else {
                Iterator it2 = Collections.singleton("image/gif").iterator();
                while (it2.hasNext()) {
                    this.mimeLoaders.put((String) it2.next(), gifLoader);
                }
            }
        }
        this.resourceLoader = new ResourceLoader(Resources.getSystem());
    }

    public final void registerLoader(DataUriFetcher dataUriFetcher) {
        Collection collection;
        if (!this.configured) {
            // A fetcher in mode 0 is registered under "data" and any other mode under both "http"
            // and "https", so one fetcher can own two scheme entries.
            switch (dataUriFetcher.mode) {
                case 0:
                    collection = Collections.singleton("data");
                    break;
                default:
                    collection = Arrays.asList("http", "https");
                    break;
            }
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                this.schemeLoaders.put((String) it.next(), dataUriFetcher);
            }
            return;
        }
        Logger2.illegalStateException("ImagesPlugin has already been configured and cannot be modified any further");
    }
}
