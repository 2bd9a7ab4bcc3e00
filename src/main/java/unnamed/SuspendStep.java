/*
 * Continuation frame for a SuspendingTask body. When resumed, it stores the result and re-enters
 * body.execute with itself as the frame.
 */
package unnamed;

public final class SuspendStep extends CoroutineContinuation {
  public Object result;
  public int label;

  public Object resultValue;

  public StepDelegate delegate;
  public SuspendingTask owner;
  public final SuspendingTask body;

  public SuspendStep(SuspendingTask body, CoroutineContinuation completion) {
    super(completion);
    this.body = body;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.resultValue = result;
    // Sets the sign bit of label to mark this entry as a resumption; the lower bits still hold the
    // state index.
    this.label |= Integer.MIN_VALUE;
    return body.execute(this);
  }
}
