/*
 * A DatabaseUtils subclass that adds nothing and only passes context and logger up.
 */
package unnamed;

public final class DefaultTaskRunner extends DatabaseUtils {
    public DefaultTaskRunner(RunnerContext context, AppUtils logger) {
        super(context, logger);
    }
}
