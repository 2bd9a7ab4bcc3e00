/*
 * A StateProvider that always returns the state given at construction and never reports
 * cancellation.
 */
package unnamed;

public final class FixedStateProvider implements StateProvider {

  public final ProviderState mState;

  public FixedStateProvider(ProviderState state) {
    mState = state;
  }

  @Override
  public final boolean isCancelled() {
    return false;
  }

  @Override
  public final ProviderState getState() {
    return mState;
  }
}
