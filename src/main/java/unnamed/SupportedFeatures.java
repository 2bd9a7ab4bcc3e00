/*
 * Wraps a resolved feature group as a successful feature-group resolution result.
 */
package unnamed;

public final class SupportedFeatures implements androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult {
   public final androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup featureGroup;

   public SupportedFeatures(androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup resolvedFeatureGroup) {
      this.featureGroup = resolvedFeatureGroup;
   }

   @Override
   public final String toString() {
      return "Supported(resolvedFeatureGroup=" + this.featureGroup + ")";
   }

   @Override
   public final int hashCode() {
      return this.featureGroup.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SupportedFeatures)) {
         return false;
      } else {
         // The wrapped groups are compared by reference. This stays consistent with hashCode,
         // because the same group always has the same hash code.
         return this.featureGroup == ((SupportedFeatures)other).featureGroup;
      }
   }
}
