/*
 * Gives a camera InputConfiguration value-style equality, hashing and string form by delegating to
 * it.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.Objects;

public class InputConfigurationWrapper {
    public final InputConfiguration mConfiguration;

    public InputConfigurationWrapper(Object configuration) {
        // Throws ClassCastException if the argument is not an InputConfiguration. A null argument
        // is stored, but then hashCode and toString throw, while equals still works.
        mConfiguration = (InputConfiguration) configuration;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof InputConfigurationWrapper)) {
            return false;
        }
        InputConfiguration otherConfiguration = ((InputConfigurationWrapper)other).mConfiguration;
        return Objects.equals(mConfiguration, otherConfiguration);
    }

    @Override
    public final int hashCode() {
        return mConfiguration.hashCode();
    }

    @Override
    public final String toString() {
        return mConfiguration.toString();
    }
}
