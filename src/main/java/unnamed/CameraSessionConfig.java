/*
 * Holds the settings for a camera capture session: a session type, a fixed list of output
 * configurations, an executor and a state callback, plus an optional input configuration set after
 * construction. The getters hand these values to whatever consumes SessionConfigurationImpl.
 * equals and hashCode cover the input configuration, the session type and the outputs in order.
 * The executor and the callback take no part in either.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class CameraSessionConfig implements SessionConfigurationImpl {
    /**
     * Starts as null and is replaced through setInputConfiguration, or directly, since the field
     * is public.
     */
    public InputConfiguration2 inputConfiguration = null;
    public final CallbackExecutor executor;
    public final List outputConfigs;
    public final int sessionType;
    public final SessionStateCallback stateCallback;

    public CameraSessionConfig(int sessionType, ArrayList outputs, CallbackExecutor executor, SessionStateCallback stateCallback) {
        this.sessionType = sessionType;
        // Copying into a new ArrayList before wrapping means later changes to the caller's list
        // are not seen here. getOutputConfigurations returns a list whose mutators throw
        // UnsupportedOperationException.
        this.outputConfigs = Collections.unmodifiableList(new ArrayList(outputs));
        this.stateCallback = stateCallback;
        this.executor = executor;
    }

    @Override // unnamed.SessionConfigurationImpl
    public final Object unwrap() {
        return null;
    }

    @Override // unnamed.SessionConfigurationImpl
    public final InputConfiguration2 getInputConfiguration() {
        return this.inputConfiguration;
    }

    @Override // unnamed.SessionConfigurationImpl
    public final Executor getExecutor() {
        return this.executor;
    }

    @Override // unnamed.SessionConfigurationImpl
    public final int getSessionType() {
        return this.sessionType;
    }

    @Override // unnamed.SessionConfigurationImpl
    public final CameraCaptureSession.StateCallback getStateCallback() {
        return this.stateCallback;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraSessionConfig)) {
            return false;
        }
        CameraSessionConfig otherConfig = (CameraSessionConfig) o;
        List otherOutputConfigList = otherConfig.outputConfigs;
        // Outputs must match pairwise in the same order, so the same configurations in a different
        // order make the two configs unequal.
        if (Objects.equals(this.inputConfiguration, otherConfig.inputConfiguration) && this.sessionType == otherConfig.sessionType && this.outputConfigs.size() == otherOutputConfigList.size()) {
            for (int i = 0; i < this.outputConfigs.size(); i++) {
                if (!this.outputConfigs.get(i).equals(otherOutputConfigList.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override // unnamed.SessionConfigurationImpl
    public final List getOutputConfigurations() {
        return this.outputConfigs;
    }

    @Override // unnamed.SessionConfigurationImpl
    public final void setSessionParameters(CaptureRequest request) {
    }

    @Override // unnamed.SessionConfigurationImpl
    public final void setInputConfiguration(InputConfiguration2 input) {
        // Session type 1, the type the message calls high speed, is refused here. Any other type
        // stores the input, null included.
        if (this.sessionType == 1) {
            ThrowingHelpers.throwUnsupported("Method not supported for high speed session types");
        } else {
            this.inputConfiguration = input;
        }
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Each (h << 5) - h equals h * 31. With no outputs the list hash is 1, and 1 ^ 31 = 30,
        // times 31 gives 930. A null input gives 0 ^ 930 = 930, times 31 gives 28830, and session
        // type 0 leaves 28830.
        int hashCodeListAndSession = this.outputConfigs.hashCode() ^ 31;
        InputConfiguration2 input = this.inputConfiguration;
        int hashCodeWithInput = (input == null ? 0 : input.impl.configuration.hashCode()) ^ ((hashCodeListAndSession << 5) - hashCodeListAndSession);
        return this.sessionType ^ ((hashCodeWithInput << 5) - hashCodeWithInput);
    }
}
