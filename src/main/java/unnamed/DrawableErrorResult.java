/*
 * Holds the error outcome of an image request: the drawable to show, which may be null, the
 * request it belongs to and the throwable that caused it. a() and b() expose the drawable and the
 * request.
 */
package unnamed;

import coil.request.ImageRequest;
import coil.request.ImageResult;
import android.graphics.drawable.Drawable;

public final class DrawableErrorResult extends ImageResult {
    public final Drawable drawable;
    public final ImageRequest request;
    public final Throwable throwable;

    public DrawableErrorResult(Drawable drawable, ImageRequest request, Throwable throwable) {
        this.drawable = drawable;
        this.request = request;
        this.throwable = throwable;
    }

    @Override
    public final Drawable a() {
        return this.drawable;
    }

    @Override
    public final ImageRequest b() {
        return this.request;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity short-circuits to true; otherwise all three fields must match.
        if (this != other) {
            if (other instanceof DrawableErrorResult) {
                DrawableErrorResult result = (DrawableErrorResult) other;
                Drawable drawable = result.drawable;
                if (ObjectUtils.areEqual(this.drawable, drawable) && ObjectUtils.areEqual(request, result.request) && throwable.equals(result.throwable)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Drawable drawable = this.drawable;
        // Uses the usual 31-multiplier chain, with a null drawable counting as 0, e.g. hashes d, r
        // and t give (d*31 + r)*31 + t.
        int hash = (drawable != null ? drawable.hashCode() : 0) * 31;
        int requestHash = (request.hashCode() + hash) * 31;
        return throwable.hashCode() + requestHash;
    }
}
