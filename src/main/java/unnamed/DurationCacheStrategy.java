/*
 * Chooses how a load result is delivered: memory-cache successes and all non-success results go
 * straight to a ResultDispatcher, while other successes get a DelayedFetcher that carries
 * durationMillis.
 */
package unnamed;

public final class DurationCacheStrategy implements CacheTransformFactory {
    public final int durationMillis;

    public DurationCacheStrategy(int i) {
        this.durationMillis = i;
        // Zero or negative durations are rejected through Logger2.requireFailed, followed by throw
        // null, so construction can never complete with such a value.
        if (!(i > 0)) {
            Logger2.requireFailed("durationMillis must be > 0.");
            throw null;
        }
    }

    @Override
    public FetchOutcome createFetcher(FetchContext context, LoadResult result) {
        if (!(result instanceof SuccessResult2)) {
            return new ResultDispatcher(context, result);
        }

        return ((SuccessResult2) result).dataSource == LoadSource.MEMORY_CACHE ? new ResultDispatcher(context, result) : new DelayedFetcher(context, result, durationMillis);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DurationCacheStrategy && durationMillis == ((DurationCacheStrategy) obj).durationMillis) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode(false) is 1237, so a duration of 100 hashes to 1237 + 3100 = 4337.
        return Boolean.hashCode(false) + durationMillis * 31;
    }
}
