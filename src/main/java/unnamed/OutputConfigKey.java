/*
 * Wraps an OutputConfiguration with a generation number that starts at 1. Two keys are equal only
 * when their configurations are equal and their generations match, so raising the generation makes
 * a key distinct from earlier ones.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

public final class OutputConfigKey {
    public final OutputConfiguration config;
    public long generation = 1L;
    public OutputConfigKey(OutputConfiguration outputConfiguration) {
    super();
    config = outputConfiguration;
   }

   public final boolean equals(Object obj) {
       if (!(obj instanceof OutputConfigKey)) return false;
       OutputConfigKey other = (OutputConfigKey) obj;
       if (config.equals(other.config)) return generation == other.generation;
       return false;
   }

   public final int hashCode() {
       int result = config.hashCode() ^ 0x1f;
       // (result << 5) - result equals result * 31. With generation 1 the hash is ((config hash ^
       // 31) * 31) ^ 1. Because generation feeds the hash, changing it while the key sits in a
       // hash map changes its bucket.
       result = Long.hashCode(this.generation) ^ ((result << 5) - result);
       return result;
   }
}
