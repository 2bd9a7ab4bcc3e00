/*
 * CancellationException with no message that carries an int reason supplied by the code that
 * throws it.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelReasonException extends CancellationException {
    public final int reason;

    public CancelReasonException(int reason) {
        this.reason = reason;
    }
}
