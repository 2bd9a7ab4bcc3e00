/*
 * Observable value holder. setValue must run on the main thread: it bumps the version, stores the
 * value and dispatches it to observers at once. postValue may be called from any thread and hands
 * the value to the main thread through a posted task.
 */
package unnamed;

import android.os.Looper;

public class MainThreadLiveData extends ObservableData {

    @Override
    public final void setValue(Object value) {
        ObservableData.assertMainThread("setValue");
        this.version++;
        this.data = value;
        dispatchingValue(null);
    }

    public final void postValue(Object value) {
        boolean z;
        synchronized (this.dataLock) {
            // Only a post that finds nothing pending schedules a task. Later posts before delivery
            // just replace pendingData, so three quick posts deliver only the last value.
            z = this.pendingData == ObservableData.NOT_SET;
            this.pendingData = value;
        }
        if (z) {
            TaskExecutorHolder enforceWithAdapter = TaskExecutorHolder.getInstance();
            PostValueTask postTask = this.postValueRunnable;
            MainThreadExecutor taskExecutor = enforceWithAdapter.delegate;
            // Double-checked creation under the executor's lock, so concurrent first posts build
            // only one main-thread handler.
            if (taskExecutor.mainHandler == null) {
                Object obj = taskExecutor.lock;
                synchronized (obj) {
                    if (taskExecutor.mainHandler == null) {
                        taskExecutor.mainHandler = MainThreadExecutor.createAsync(Looper.getMainLooper());
                    }
                }
            }
            taskExecutor.mainHandler.post(postTask);
        }
    }

    public MainThreadLiveData() {
    }

    public MainThreadLiveData(Object value) {
        super(value);
    }
}
