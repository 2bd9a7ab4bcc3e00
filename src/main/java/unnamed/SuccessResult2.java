/*
 * An immutable value describing a successful image load: the drawable, the request, where the data
 * came from, the memory and disk cache keys, and two flags. equals compares all seven fields, with
 * dataSource compared by identity. hashCode mixes the same fields by multiplying by 31 at each
 * step, so equal results hash alike.
 */
package unnamed;
import coil.request.ImageResult;

import android.graphics.drawable.Drawable;

import coil.memory.MemoryCache$Key;

public final class SuccessResult2 extends ImageResult {
    public final Drawable drawable;
    public final ImageRequest request;
    public final DataSource dataSource;
    public final boolean isPlaceholderCached;
    public final boolean isSampled;
    public final MemoryCache$Key memoryCacheKey;
    public final String diskCacheKey;

    public SuccessResult2(Drawable drawable, ImageRequest request, DataSource dataSource, MemoryCache$Key memoryCacheKey, String diskCacheKey, boolean isSampled, boolean isPlaceholderCached) {
        this.drawable = drawable;
        this.request = request;
        this.dataSource = dataSource;
        this.memoryCacheKey = memoryCacheKey;
        this.diskCacheKey = diskCacheKey;
        this.isSampled = isSampled;
        this.isPlaceholderCached = isPlaceholderCached;
    }

    @Override
    public final Drawable drawable() {
        return this.drawable;
    }

    @Override
    public final ImageRequest request() {
        return this.request;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SuccessResult2) {
            SuccessResult2 other = (SuccessResult2) obj;
            if (ObjectUtils.equal(this.drawable, other.drawable) && ObjectUtils.equal(this.request, other.request) && this.dataSource == other.dataSource && ObjectUtils.equal(this.memoryCacheKey, other.memoryCacheKey) && ObjectUtils.equal(this.diskCacheKey, other.diskCacheKey) && this.isSampled == other.isSampled && this.isPlaceholderCached == other.isPlaceholderCached) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // drawable, request and dataSource are dereferenced directly; only the two cache keys may
        // be null, and each then contributes 0.
        int result = this.drawable.hashCode() * 31;
        result = (this.request.hashCode() + result) * 31;
        result = (this.dataSource.hashCode() + result) * 31;
        MemoryCache$Key memoryCacheKey = this.memoryCacheKey;
        result = (result + (memoryCacheKey != null ? memoryCacheKey.hashCode() : 0)) * 31;
        String diskCacheKey = this.diskCacheKey;
        // isSampled goes through FormatHelper.combineBoolean with factor 31, and isPlaceholderCached is
        // added last using Boolean.hashCode, which is 1231 for true and 1237 for false.
        result = FormatHelper.combineBoolean((result + (diskCacheKey != null ? diskCacheKey.hashCode() : 0)) * 31, 31, this.isSampled);
        return Boolean.hashCode(this.isPlaceholderCached) + result;
    }
}
