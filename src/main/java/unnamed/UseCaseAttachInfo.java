/*
 * Holds one use case's session configuration, use-case config, stream spec and capture types, plus
 * attached and active flags. The flags start false and can be changed only by outside code, since
 * this class never writes them after construction.
 */
package unnamed;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.StreamSpec;
import androidx.camera.core.impl.UseCaseConfig;

import java.util.List;

// Utility class to hold the SessionConfig and the mUseCaseConfig object.
public final class UseCaseAttachInfo {
    public final SessionConfig mSessionConfig;
    public final UseCaseConfig mUseCaseConfig;
    public final StreamSpec mStreamSpec;
    public final List mCaptureTypes;
    public boolean mAttached = false;
    public boolean mActive = false;

    public UseCaseAttachInfo(SessionConfig sessionConfig,
            UseCaseConfig useCaseConfig,
            StreamSpec streamSpec, List captureTypes) {
        mSessionConfig = sessionConfig;
        mUseCaseConfig = useCaseConfig;
        this.mStreamSpec = streamSpec;
        mCaptureTypes = captureTypes;
    }

    @Override
    public final String toString() {
        // Lists all six fields, including both flags, so the current attached and active state
        // appears in logs.
        return "UseCaseAttachInfo{"
                + "mSessionConfig=" + mSessionConfig
                + ", mUseCaseConfig=" + mUseCaseConfig
                + ", mStreamSpec=" + mStreamSpec
                + ", mCaptureTypes=" + mCaptureTypes
                + ", mAttached=" + mAttached
                + ", mActive=" + mActive
                + '}';
    }
}
