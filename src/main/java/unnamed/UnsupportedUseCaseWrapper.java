/*
 * Holds a use case that could not be resolved as a feature-group result, with value equality and
 * hashing based only on that use case.
 */
package unnamed;

public final class UnsupportedUseCaseWrapper implements androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult {

    public final androidx.camera.core.UseCase unsupportedUseCase;

    public UnsupportedUseCaseWrapper(androidx.camera.core.UseCase unsupportedUseCase) {
        this.unsupportedUseCase = unsupportedUseCase;
    }

    /**
     * Two wrappers are equal when they are the same object or their use cases are equal, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UnsupportedUseCaseWrapper) {
                UnsupportedUseCaseWrapper that = (UnsupportedUseCaseWrapper) o;
                return unsupportedUseCase.equals(that.unsupportedUseCase);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return unsupportedUseCase.hashCode();
    }

    @Override
    public String toString() {
        return "UnsupportedUseCase(unsupportedUseCase=" + unsupportedUseCase + ')';
    }
}
