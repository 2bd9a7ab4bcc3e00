/*
 * Continuation that carries a suspended openChannel call's event and key across suspension.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletableDeferred;
public final class DownloadContinuation extends ContinuationImpl {
   public int state;
   public Object result;
   public final ChannelMultiplexer downloader;
   public CompletableDeferred event;
   public String key;

   public DownloadContinuation(final ChannelMultiplexer downloader, final Continuation completion) {
      super(completion);
      this.downloader = downloader;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.state |= Integer.MIN_VALUE;
      // After saving the result and setting the sign bit of state, re-enters openChannel with a
      // null argument and itself.
      return this.downloader.openChannel(null, this);
   }
}
