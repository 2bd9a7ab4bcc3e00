/*
 * Abstract Runnable that stores a delay and a repeating flag for subclasses.
 */
package unnamed;

public abstract class ScheduledTask implements Runnable {
	public boolean repeating;
	public long delay;
   
	public ScheduledTask(long delay, boolean repeating) {
		this.delay = delay;
		this.repeating = repeating;
	}
}
