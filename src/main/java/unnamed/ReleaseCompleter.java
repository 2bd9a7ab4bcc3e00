/*
 * Works on a ProcessingSession under its lock. tryRelease re-issues the session's pending request
 * when its state is 8. setCompleter stores the release completer while none is held.
 */
package unnamed;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import kotlinx.coroutines.BuildersKt;

public final class ReleaseCompleter implements CompleterResolver {
  public final ProcessingSession session;

  public ReleaseCompleter(ProcessingSession session) {
    this.session = session;
  }

  public void tryRelease() {
    ProcessingSession session = this.session;
    synchronized (session.lock) {
      // State is checked under the same lock that setCompleter uses, so both see a consistent
      // session.
      if (session.state == 8) {
        session.issueRequest(session.pendingRequest);
      }
    }
  }

  @Override
  public Object setCompleter(Completer completer) {
    ProcessingSession session = this.session;
    synchronized (session.lock) {
      // Throws if a completer is already stored, so a second attach fails instead of replacing the
      // first.
      BuildersKt.checkState("Release completer expected to be null", session.releaseCompleter == null);
      session.releaseCompleter = completer;
      // CallbackToFutureAdapter uses this returned string as the future's debug label.
      return "Release[session=" + session + "]";
    }
  }
}
