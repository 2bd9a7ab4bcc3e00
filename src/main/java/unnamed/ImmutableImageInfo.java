/*
 * Immutable image metadata holding a tag bundle, timestamp, rotation, sensor-to-buffer matrix and
 * flash state. Equality and hashing are by value over all five fields, so equal instances always
 * hash alike.
 */
package unnamed;

import android.graphics.Matrix;

public final class ImmutableImageInfo implements ImageMetadata {
    public final int flashState;
    public final Matrix sensorToBufferMatrix;
    public final long timestamp;
    public final int rotationDegrees;
    public final ImageTagBundle tagBundle;

    @Override
    public final ImageTagBundle getTagBundle() {
        return tagBundle;
    }

    @Override
    public final int getFlashState() {
        return flashState;
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }

    public ImmutableImageInfo(ImageTagBundle tagBundle, long timestamp, int rotationDegrees, Matrix sensorToBufferMatrix, int flashState) {
        // A null tag bundle makes construction throw before any field is set, so every instance
        // holds a tag bundle.
        if (tagBundle != null) {
            this.tagBundle = tagBundle;
            this.timestamp = timestamp;
            this.rotationDegrees = rotationDegrees;
            this.sensorToBufferMatrix = sensorToBufferMatrix;
            this.flashState = flashState;
        } else {
            Errors.fail("Null tagBundle");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object other) {
      if (other == this) {
          return true;
      } else if (other instanceof ImmutableImageInfo) {
          ImmutableImageInfo info = (ImmutableImageInfo) other;
          // Fields are compared in the same order in which hashCode mixes them.
          return tagBundle.equals(info.tagBundle) && timestamp == info.timestamp && rotationDegrees == info.rotationDegrees && sensorToBufferMatrix.equals(info.sensorToBufferMatrix) && flashState == info.flashState;
      } else {
          return false;
      }
   }

    @Override
    public final int hashCode() {
      int hash = tagBundle.hashCode();
      // At each step the running value is multiplied by 1000003 and the next field is XORed in.
      // The 64-bit timestamp is folded to 32 bits by XORing its high and low halves; for example,
      // time 0x100000002 contributes 3.
      long time = timestamp;
      return ((((((hash ^ 1000003) * 1000003 ^ (int) (time >>> 32 ^ time)) * 1000003) ^ rotationDegrees) * 1000003 ^ sensorToBufferMatrix.hashCode()) * 1000003) ^ flashState;
   }

    @Override
    public final String toString() {
        // The matrix is labelled sensorToBufferTransformMatrix in the output, not by its field
        // name.
        return "ImmutableImageInfo{tagBundle=" + tagBundle + ", timestamp=" + timestamp + ", rotationDegrees=" + rotationDegrees + ", sensorToBufferTransformMatrix=" + sensorToBufferMatrix + ", flashState=" + flashState + "}";
    }
}
