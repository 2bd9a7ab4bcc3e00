/*
 * Immutable value pairing a primary and a secondary surface edge with a list of output configs.
 * The constructor rejects null edges, and equals and hashCode both use all three fields, so equal
 * instances hash alike.
 */
package unnamed;

import androidx.camera.core.processing.SurfaceEdge;

import java.util.ArrayList;

public final class EdgeConfigPair {
    public final SurfaceEdge primaryEdge;
    public final SurfaceEdge secondaryEdge;
    public final ArrayList outConfigs;

    public EdgeConfigPair(SurfaceEdge primaryEdge, SurfaceEdge secondaryEdge, ArrayList outConfigs) {
        if (primaryEdge == null) {
            Logger2.throwNullPointer("Null primarySurfaceEdge");
            // The throw null guarantees construction never continues past a null edge.
            throw null;
        }
        this.primaryEdge = primaryEdge;
        if (secondaryEdge == null) {
            Logger2.throwNullPointer("Null secondarySurfaceEdge");
            throw null;
        }
        this.secondaryEdge = secondaryEdge;
        this.outConfigs = outConfigs;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof EdgeConfigPair)) return false;
        EdgeConfigPair other = (EdgeConfigPair) object;
        if (!this.primaryEdge.equals(other.primaryEdge)) return false;
        if (!this.secondaryEdge.equals(other.secondaryEdge)) return false;
        if (!this.outConfigs.equals(other.outConfigs)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is mixed with the multiplier 1000003 and XOR, seeded by XOR-ing the
        // first hash with 0xF4243.
        return ((this.primaryEdge.hashCode() ^ 0xF4243) * 1000003 ^ this.secondaryEdge.hashCode()) * 1000003 ^ this.outConfigs.hashCode();
    }

    @Override
    public final String toString() {
        // The text uses an "In" prefix and the surface-edge field names.
        return "In{primarySurfaceEdge=" + this.primaryEdge + ", secondarySurfaceEdge=" + this.secondaryEdge
                + ", outConfigs=" + this.outConfigs + "}";
    }
}
