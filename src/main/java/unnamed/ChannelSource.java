/*
 * Cancellable, subscribable source of items that can be polled, iterated, walked with a suspend
 * action, or sent messages.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.concurrent.CancellationException;

public interface ChannelSource extends Subscribable
{
    ChannelSourceKey KEY = ChannelSourceKey.INSTANCE;


    void cancel(CancellationException reason);


    Object poll();

    Object forEachItem(SuspendLambda action);


    ItemIterator iterator();

    Object send(ParallelLoader message);
}
