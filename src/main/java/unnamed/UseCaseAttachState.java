/*
 * Holds the session config, use case config, stream spec and capture types for one camera use
 * case, together with attached and active flags. The flags start false and can be changed
 * afterwards. toString prints every field under the UseCaseAttachInfo label with m-prefixed names.
 */
package unnamed;
import androidx.camera.core.impl.UseCaseConfig;

import java.util.List;

public final class UseCaseAttachState {
    public final TransactionScope sessionConfig;
    public final UseCaseConfig useCaseConfig;
    public final ConnectionSettings streamSpec;
    public final List captureTypes;
    /**
     * These two flags are mutable, while the four configuration fields are fixed at construction.
     */
    public boolean attached;
    public boolean active;

    public UseCaseAttachState(
            final TransactionScope sessionConfig,
            final UseCaseConfig useCaseConfig,
            final ConnectionSettings streamSpec,
            final List captureTypes
    ) {
        this.attached = false;
        this.active = false;
        this.sessionConfig = sessionConfig;
        this.useCaseConfig = useCaseConfig;
        this.streamSpec = streamSpec;
        this.captureTypes = captureTypes;
    }

    @Override
    public String toString() {
        return "UseCaseAttachInfo{mSessionConfig=" + this.sessionConfig + ", mUseCaseConfig=" + this.useCaseConfig + ", mStreamSpec=" + this.streamSpec + ", mCaptureTypes=" + this.captureTypes + ", mAttached=" + this.attached + ", mActive=" + this.active + "}";
    }
}
