/*
 * Value object holding two size lists and three maximum frame rates. equals and hashCode cover all
 * five fields, and a null list equals only another null. toString prints the fields under the name
 * BestSizesAndMaxFpsForConfigs.
 */
package unnamed;

import java.util.List;

public final class BestSizesAndFps {
    public final List bestSizes;
    public final List bestSizesForStreamUseCase;
    public final int maxFpsForBestSizes;
    public final int maxFpsForStreamUseCase;
    public final int maxFpsForAllSizes;

    public BestSizesAndFps(List bestSizes, List bestSizesForStreamUseCase, int maxFpsForBestSizes, int maxFpsForStreamUseCase, int maxFpsForAllSizes) {
        this.bestSizes = bestSizes;
        this.bestSizesForStreamUseCase = bestSizesForStreamUseCase;
        this.maxFpsForBestSizes = maxFpsForBestSizes;
        this.maxFpsForStreamUseCase = maxFpsForStreamUseCase;
        this.maxFpsForAllSizes = maxFpsForAllSizes;
    }

    @Override
    public final boolean equals(Object object) {
        boolean result = true;
        if (object == this) {
            return true;
        }
        if (object instanceof BestSizesAndFps) {
            matched: {
                mismatched: {
                    BestSizesAndFps other = (BestSizesAndFps)object;
                    List otherBestSizes = other.bestSizes;
                    List ownBestSizes = this.bestSizes;
                    if (ownBestSizes == null) {
                        if (otherBestSizes != null) break mismatched;
                    } else if (!ownBestSizes.equals(otherBestSizes)) break mismatched;
                    List otherStreamSizes = other.bestSizesForStreamUseCase;
                    List ownStreamSizes = this.bestSizesForStreamUseCase;
                    if (ownStreamSizes == null) {
                        if (otherStreamSizes != null) break mismatched;
                    } else if (!ownStreamSizes.equals(otherStreamSizes)) break mismatched;
                    if (this.maxFpsForBestSizes == other.maxFpsForBestSizes && this.maxFpsForStreamUseCase == other.maxFpsForStreamUseCase && this.maxFpsForAllSizes == other.maxFpsForAllSizes) break matched;
                }
                result = false;
            }
            return result;
        }
        return false;
    }

    public final int hashCode() {
        List ownBestSizes = this.bestSizes;
        // Each field is mixed in by XOR and then multiplied by 1000003, with a null list counting
        // as 0. Because the steps are ordered, swapping two different frame-rate values usually
        // changes the hash.
        int hash = ((ownBestSizes == null ? 0 : ownBestSizes.hashCode()) ^ 1000003) * 1000003;
        List ownStreamSizes = this.bestSizesForStreamUseCase;
        hash = (((ownStreamSizes != null ? ownStreamSizes.hashCode() : 0) ^ hash) * 1000003 ^ this.maxFpsForBestSizes) * 1000003;
        hash = (hash ^ this.maxFpsForStreamUseCase) * 1000003;
        return this.maxFpsForAllSizes ^ hash;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("BestSizesAndMaxFpsForConfigs{bestSizes=");
        stringBuilder.append(this.bestSizes);
        stringBuilder.append(", bestSizesForStreamUseCase=");
        stringBuilder.append(this.bestSizesForStreamUseCase);
        stringBuilder.append(", maxFpsForBestSizes=");
        stringBuilder.append(this.maxFpsForBestSizes);
        stringBuilder.append(", maxFpsForStreamUseCase=");
        stringBuilder.append(this.maxFpsForStreamUseCase);
        stringBuilder.append(", maxFpsForAllSizes=");
        return FormatHelper.finish(stringBuilder, this.maxFpsForAllSizes, "}");
    }
}
