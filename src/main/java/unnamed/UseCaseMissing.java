/*
 * Value object naming the use cases a feature requires, with equality, hashing and text all built
 * from both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
public final class UseCaseMissing implements androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult {
    public final String requiredUseCases;
    public final androidx.camera.core.featuregroup.GroupableFeature featureRequiring;

    public UseCaseMissing(String requiredUseCases, androidx.camera.core.featuregroup.GroupableFeature featureRequiring) {
        super();
        this.requiredUseCases = requiredUseCases;
        this.featureRequiring = featureRequiring;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once; otherwise the other object must be a UseCaseMissing with
        // an equal string, and Intrinsics.areEqual must return true for the two features.
        if (this != other) {
            check:
            {
                if (other instanceof unnamed.UseCaseMissing) {
                    unnamed.UseCaseMissing that = (unnamed.UseCaseMissing) other;
                    if (this.requiredUseCases.equals(that.requiredUseCases)
                            && Intrinsics.areEqual(this.featureRequiring, that.featureRequiring)) {
                        break check;
                    }
                }

                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes with multiplier 31, so hashes 2 and 3 give 65; both fields must
        // be non-null or this throws.
        int hash = this.requiredUseCases.hashCode() * 31
                + this.featureRequiring.hashCode();
        return hash;
    }

    @Override
    public final String toString() {
        return "UseCaseMissing(requiredUseCases="
                + this.requiredUseCases
                + ", featureRequiring="
                + this.featureRequiring
                + ")";
    }
}
