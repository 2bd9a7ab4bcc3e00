package unnamed;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;

public interface SourceFactory extends Navigator {
    /**
     * Builds a Navigator from a coroutine context, a chunk id and an overflow policy.
     */
    Navigator create(CoroutineContext client, int chunkId, BufferOverflow entry);
}
