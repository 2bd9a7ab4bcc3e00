/*
 * Combines LifecycleArg and StateFlowSink into one type and adds no members of its own.
 */
package unnamed;

public interface ResultSource extends LifecycleArg, StateFlowSink {
}
