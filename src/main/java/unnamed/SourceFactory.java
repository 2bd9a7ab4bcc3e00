package unnamed;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;

public interface SourceFactory extends Flow {
    /**
     * Builds a Flow from a coroutine context, a chunk id and an overflow policy.
     */
    Flow create(CoroutineContext client, int chunkId, BufferOverflow entry);
}
