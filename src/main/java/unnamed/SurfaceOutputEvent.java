/*
 * Value wrapper around one camera surface output; two wrappers are equal only when they hold the
 * very same output instance.
 */
package unnamed;

import androidx.camera.core.SurfaceOutput;

public final class SurfaceOutputEvent {
    public final SurfaceOutput surfaceOutput;

    public SurfaceOutputEvent(SurfaceOutput surfaceOutput) {
        this.surfaceOutput = surfaceOutput;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SurfaceOutputEvent)) {
            return false;
        }
        SurfaceOutputEvent surfaceOutputEvent = (SurfaceOutputEvent) obj;
        // Compares by identity rather than equals(), so distinct outputs never match even if they
        // would compare equal themselves.
        return this.surfaceOutput == surfaceOutputEvent.surfaceOutput;
    }

    @Override
    public final int hashCode() {
        return this.surfaceOutput.hashCode() ^ 0xd5009d89;
    }

    @Override
    public final String toString() {
        return "Event{eventCode=0, surfaceOutput=" + this.surfaceOutput + "}";
    }
}
