/*
 * Queue task bound to a WebSocketSession. The session-only constructor sets kind 0 and writes one
 * frame per run. The named constructor sets kind 1 and cancels the session's call.
 */
package unnamed;

import java.io.IOException;

public final class WriterTask extends QueueTask {
    public final int kind;
    public final WebSocketSession writer;

    public WriterTask(String name, WebSocketSession session) {
        super(name, true);
        this.kind = 1;
        this.writer = session;
    }

    @Override
    public final long length() {
        int i = this.kind;
        WebSocketSession session = this.writer;
        switch (i) {
            case 0:
                try {
                    // lets the checked IOException below be caught
                    if (false) {
                        throw (IOException) null;
                    }
                    // Returns 0 after a frame is written. It returns -1 when nothing is written,
                    // and also after an IOException, which first fails the session.
                    if (session.writeOneFrame()) {
                        return 0L;
                    }
                } catch (IOException e) {
                    session.fail(e);
                }
                return -1L;
            default:
                HttpCall call = session.call;
                call.cancel();
                return -1L;
        }
    }

    public WriterTask(WebSocketSession session) {
        // The task is named after the session with " writer" appended.
        super(FormatHelper.append(new StringBuilder(), session.name, " writer"), true);
        this.kind = 0;
        this.writer = session;
    }
}
