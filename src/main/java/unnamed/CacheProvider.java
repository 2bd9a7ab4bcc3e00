/*
 * Lazily builds image-cache pieces for its owner's Context, chosen by kind. Kind 0 sizes an
 * in-memory cache from the device memory class and returns it paired with a MemoryCache. Any other
 * kind returns one process-wide disk cache holder, creating it on first use in an "image_cache"
 * directory under the app cache dir.
 */
package unnamed;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import java.io.File;

public final class CacheProvider implements Function0 {
    public final int kind;
    public final TaggedHelper owner;

    public CacheProvider(TaggedHelper taggedHelper, int i) {
        this.kind = i;
        this.owner = taggedHelper;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        TaggedHelper taggedHelper = this.owner;
        switch (i) {
            case 0:
                Context context = (Context) taggedHelper.tertiary;
                Bitmap.Config[] configs = BitmapConfigs.CONFIGS;
                // The memory cache takes 20% of the memory class, or 15% on low-RAM devices; a
                // failed lookup keeps 20%.
                double d = 0.2d;
                try {
                    Object b = ColorResolver.getSystemService(context, ActivityManager.class);
                    if (((ActivityManager) b).isLowRamDevice()) {
                        d = 0.15d;
                    }
                } catch (Exception unused) {
                }
                MemoryCache memoryCache = new MemoryCache(8);
                int i3;
                if (d > 0.0d) {
                    Bitmap.Config[] configs2 = BitmapConfigs.CONFIGS;
                    int i5 = 256;
                    try {
                        Object b2 = ColorResolver.getSystemService(context, ActivityManager.class);
                        ActivityManager activityManager = (ActivityManager) b2;
                        // When application flag bit 1048576 is set, the large memory class is
                        // used; if the lookup throws, 256 MB is assumed.
                        if ((context.getApplicationInfo().flags & 1048576) != 0) {
                            i5 = activityManager.getLargeMemoryClass();
                        } else {
                            i5 = activityManager.getMemoryClass();
                        }
                    } catch (Exception unused2) {
                    }
                    // Memory class is in megabytes, so 256 at 0.2 gives 0.2 × 256 × 1024 × 1024 =
                    // 53687091 bytes after truncation.
                    i3 = (int) (d * i5 * 1024.0d * 1024.0d);
                } else {
                    i3 = 0;
                }
                // A positive size gets a RequestInterceptor with that byte limit; zero falls back
                // to a ViewerAdapter over the same MemoryCache.
                MemoryStore memoryStore = i3 > 0 ? new RequestInterceptor(i3, memoryCache) : new ViewerAdapter(memoryCache, 24);
                return new ResultPair(memoryStore, memoryCache);
            default:
                WebViewFeatures webViewFeatures = WebViewFeatures.modeFour;
                Context context2 = (Context) taggedHelper.tertiary;
                DependencyHolder dependencyHolder;
                // Within this method the null check and the store happen under one lock, so two
                // concurrent calls cannot each build a holder here.
                synchronized (webViewFeatures) {
                    dependencyHolder = WebViewFeatures.cachedProvider;
                    if (dependencyHolder == null) {
                        BaseFileSystem baseFileSystem = FileSystemDefaults.DEFAULT;
                        TaskDispatcher taskDispatcher = DispatcherDefaults.DEFAULT;
                        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
                        Bitmap.Config[] configs3 = BitmapConfigs.CONFIGS;
                        File cacheDir = context2.getCacheDir();
                        if (cacheDir != null) {
                            cacheDir.mkdirs();
                            File imageCacheDir = FileUtils.resolve(cacheDir, "image_cache");
                            String separator = StoragePath.SEPARATOR;
                            StoragePath f = ShapeBase.toPath(imageCacheDir);
                            long j = 10485760;
                            try {
                                File file = f.toFile();
                                file.mkdir();
                                StatFs statFs = new StatFs(file.getAbsolutePath());
                                // Disk size is 2% of the volume, clamped to 10485760..262144000
                                // bytes. A 100 MB volume gives 2000000, which is raised to
                                // 10485760, while a 1 GiB volume gives 21474836, which is kept. If
                                // StatFs fails, the lower bound stays.
                                j = MathUtils.coerceIn((long) (0.02d * statFs.getBlockCountLong() * statFs.getBlockSizeLong()), 10485760L, 262144000L);
                            } catch (Exception unused3) {
                            }
                            dependencyHolder = new DependencyHolder(j, emptyContext, baseFileSystem, f);
                            WebViewFeatures.cachedProvider = dependencyHolder;
                        } else {
                            throw new IllegalStateException("cacheDir == null");
                        }
                    }
                }
                return dependencyHolder;
        }
    }
}
