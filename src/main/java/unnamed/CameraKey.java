/*
 * Immutable map or set key that pairs an int hash of a lifecycle owner with a CameraX
 * CameraIdentifier. Two keys are equal only when both parts match.
 */
package unnamed;

import androidx.camera.core.CameraIdentifier;

public final class CameraKey {

    public final int lifecycleOwnerHash;

    public final CameraIdentifier cameraIdentifier;

    public CameraKey(int lifecycleOwnerHash, CameraIdentifier cameraIdentifier) {
        this.lifecycleOwnerHash = lifecycleOwnerHash;
        if (cameraIdentifier != null) {
            this.cameraIdentifier = cameraIdentifier;
        } else {
            // The throw null that follows ends this branch even if the reporter returns, so the
            // final field is never left unset.
            ErrorReporter.throwNullPointer("Null cameraIdentifier");
            throw null;
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CameraKey)) {
            return false;
        }
        CameraKey other = (CameraKey) obj;
        if (this.lifecycleOwnerHash != other.lifecycleOwnerHash || !this.cameraIdentifier.equals(other.cameraIdentifier)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixes the int with the multiplier 1000003 before XOR-ing in the identifier's hash, so
        // equal keys hash alike.
        return ((this.lifecycleOwnerHash ^ 1000003) * 1000003) ^ this.cameraIdentifier.hashCode();
    }

    public final String toString() {
        return "Key{lifecycleOwnerHash=" + this.lifecycleOwnerHash + ", cameraIdentifier=" + this.cameraIdentifier + "}";
    }
}
