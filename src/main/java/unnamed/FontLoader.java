/*
 * Loads typefaces by key and keeps up to 16 of them in an in-memory cache. requestFont returns a
 * cached typeface at once. Otherwise it fetches font entries and folds the fetch status and the
 * per-font codes into one result code. On success it builds a typeface from the fonts and caches
 * it under the key. The class also prepares a single-worker executor, a lock and a callback set as
 * shared static state.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {
    public static final LruStore typefaceCache = new LruStore(16);
    public static final ThreadPoolExecutor executor;
    public static final Object lock;
    public static final ArraySetStorage callbackHandler;

    static {
        WorkerThreadFactory threadFactory = new WorkerThreadFactory(1);
        // At most one worker thread, created on demand. Because core threads may time out, the
        // thread stops after 10 s of idleness.
        executor = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        lock = new Object();
        callbackHandler = new ArraySetStorage(0);
    }

    public static TypefaceResult requestFont(String str, Context context, RequestBuilder requestBuilder, int style) {
        LruStore cache = typefaceCache;
        Typeface typeface = (Typeface) cache.get(str);
        // The cache is keyed only by the string, so the requested style has no effect on a cache
        // hit.
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }
        MemoryCache memoryCache;
        try {
            memoryCache = MathUtils.fetchFonts(context, requestBuilder);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing provider package gives result code -1.
            return new TypefaceResult(-1);
        }
        FontEntry[] fonts = (FontEntry[]) memoryCache.fonts;
        int status = memoryCache.statusCode;
        // Collapse the fetch status and the per-font result codes into one code; 0 means success.
        int resultCode = 1;
        // With status 0, a null or empty font array keeps the code at 1. Status 1 gives -2, and
        // any other non-zero status gives -3.
        if (status == 0) {
            if (fonts != null && fonts.length != 0) {
                resultCode = 0;
                for (FontEntry fontEntry : fonts) {
                    int code = fontEntry.resultCode;
                    if (code != 0) {
                        // The first failing font decides the code. Negative codes collapse to -3
                        // and positive ones pass through unchanged.
                        resultCode = code < 0 ? -3 : code;
                        break;
                    }
                }
            }
        } else {
            resultCode = status == 1 ? -2 : -3;
        }
        if (resultCode != 0) {
            return new TypefaceResult(resultCode);
        }
        Typeface created = TypefaceBuilder.IMPL.fromFonts(context, fonts, style);
        if (created != null) {
            cache.put(str, created);
            return new TypefaceResult(created);
        }
        // Building a typeface from good fonts can still fail. That case is reported as -3 and
        // nothing is cached.
        return new TypefaceResult(-3);
    }
}
