/*
 * Runs a task and then, even if it throws, sets done under this object's monitor and wakes threads
 * waiting on that monitor.
 */
package unnamed;

public final class SignalingRunnable implements Runnable {
    public final Runnable task;
    public boolean done;

    public SignalingRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override
    public final void run() {
        try {
            this.task.run();
        }
        finally {
            synchronized (this) {
                this.done = true;
                this.notifyAll();
            }
        }
    }
}
