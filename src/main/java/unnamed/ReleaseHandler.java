/*
 * Links a release step to a Session, doing every read and write under the session's lock.
 */
package unnamed;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

public final class ReleaseHandler implements ReleaseCallback {
    public final Session session;

    public ReleaseHandler(Session session) {
        this.session = session;
    }

    @Override // unnamed.ReleaseCallback
    public Object complete(Completer completer) {
        Session session = this.session;
        synchronized (session.lock) {
            // Only one completer may be stored, so a second call fails the check. The returned
            // string is a descriptive label.
            StateChecks.check("Release completer expected to be null", session.releaseCompleter == null);
            session.releaseCompleter = completer;
            return "Release[session=" + session + "]";
        }
    }

    public void releaseSession() {
        Session session = this.session;
        synchronized (session.lock) {
            // Release finishes only when the session state is 8; otherwise this does nothing.
            if (session.state == 8) {
                session.finishRelease(session.resource);
            }
        }
    }
}
