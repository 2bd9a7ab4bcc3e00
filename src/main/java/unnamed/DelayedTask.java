/*
 * Wraps a RunnableTask in a ScheduledTask for the given time. Running it runs the task, and its
 * text adds the task's text after the base text.
 */
package unnamed;

public final class DelayedTask extends ScheduledTask {
    public final RunnableTask task;

    public DelayedTask(long time, RunnableTask runnableTask) {
        super(time);
        this.task = runnableTask;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        return super.toString() + this.task;
    }
}
