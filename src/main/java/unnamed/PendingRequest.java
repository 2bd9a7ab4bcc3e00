/*
 * A hub request in flight for one key of ReplyStore, with every callback that joined it; each gets
 * the reply text and whether it was stored.
 */
package unnamed;

import java.util.List;

public final class PendingRequest {
    public final ReplyHandler handler;
    public final List callbacks;

    public PendingRequest(ReplyHandler handler, List callbacks) {
        this.handler = handler;
        this.callbacks = callbacks;
    }
}
