/*
 * Starts emoji loading on a dedicated background thread and passes the callback on to
 * EmojiLoadTask.
 */
package unnamed;
import androidx.emoji2.text.EmojiCompat;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiInitializer implements EmojiCompat.MetadataRepoLoader {
    public final Context context;

    /**
     * Index 1 keeps the given context; any other index stores its application context.
     */
    public EmojiInitializer(Context context, int i) {
        switch (i) {
            case 1: {
                this.context = context;
                break;
            }
            default: {
                this.context = context.getApplicationContext();
                break;
            }
        }
    }

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        dx threadFactory = new dx("EmojiCompatInitializer");
        LinkedBlockingDeque<Runnable> deque = new LinkedBlockingDeque<>();
        TimeUnit unit = TimeUnit.SECONDS;
        // Zero core threads and at most one worker, with core timeout enabled, so the single
        // thread exits after 15 idle seconds. The deque is unbounded, so later tasks queue behind
        // it.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, unit, deque, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new EmojiLoadTask(this, callback, executor, 12));
    }
}
