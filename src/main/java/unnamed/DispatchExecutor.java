/*
 * Executor that routes work by kind: kinds 0 and 1 post to a Handler on the main looper, and kind
 * 2 hands blocks to a single-thread executor built with the default thread factory.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DispatchExecutor implements Executor {
   public final Object target;
   public static volatile DispatchExecutor instance;
   public final int kind;

   @Override
   public final void execute(Runnable block) {
      // Posting to a main-looper Handler only queues the block; it runs later on the main thread,
      // never inline in the caller.
      switch (this.kind) {
         case 0:
            ((Handler)this.target).post(block);
            break;
         case 1:
            ((Handler)this.target).post(block);
            break;
         default:
            ((ExecutorService)this.target).execute(block);
      }

   }

   public DispatchExecutor(int i) {
      this.kind = i;
      // Kind 2 runs on a background thread, every other kind on the main thread
      switch (this.kind)  {
         case 1:
            this.target = new Handler(Looper.getMainLooper());
            break;
         case 2:
            this.target = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            break;
         default:
            this.target = new Handler(Looper.getMainLooper());
      }
   }
}
