/*
 * Immutable value holding an EGL surface with its width and height; equality and hashing use all
 * three.
 */
package unnamed;

import android.opengl.EGLSurface;

public final class OutputSurface {
    public final EGLSurface eglSurface;
    public final int height;
    public final int width;

    public OutputSurface(EGLSurface eGLSurface, int width, int height) {
        // A null surface is logged and then "throw null" raises a NullPointerException, so
        // eglSurface is never null once constructed.
        if (eGLSurface == null) {
            TouchHelper.logError("Null eglSurface");
            throw null;
        }
        this.eglSurface = eGLSurface;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof OutputSurface) {
            OutputSurface outputSurface = (OutputSurface) obj;
            if (this.eglSurface.equals(outputSurface.eglSurface) && this.width == outputSurface.width && this.height == outputSurface.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is mixed in with an XOR and a multiply by 1000003, so surfaces that are equal
        // under equals always share a hash.
        return ((((this.eglSurface.hashCode() ^ 1000003) * 1000003) ^ this.width) * 1000003) ^ this.height;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("OutputSurface{eglSurface=");
        sb.append(this.eglSurface);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        return FormatHelper.finish(sb, this.height, "}");
    }
}
