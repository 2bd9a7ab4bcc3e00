/*
 * Reads from an exchange's buffered input and wraps the input's timeout in a delegate that can be
 * detached. When a read fails with an IOException, the connection is marked unusable and the
 * source is released. releaseSource moves the exchange from state 5 to state 6 once. A repeated
 * call does nothing, and any other state throws IllegalStateException.
 */
package unnamed;
import okio.Buffer;

import java.io.IOException;

public abstract class ForwardingSourceBase implements ReadableSource {
	
	public boolean closed;
	public final ExchangeState owner;
	public final DelegatingTimeout forwardingTimeout;
	
	public ForwardingSourceBase(ExchangeState owner) {
		this.owner = owner;
		BufferedInput source = (BufferedInput) owner.source;
		forwardingTimeout = new DelegatingTimeout(source.timeout());
	}

    public final void releaseSource() {
		final ExchangeState e = owner;
		int state = e.state;
	  // State 6 means the source is already released, which makes repeated calls harmless.
	  if (state == 6) {
		  return;
	  };
	  if (state != 5) {
		throw new IllegalStateException("state: " + e.state);
	  };
	  final DelegatingTimeout f = forwardingTimeout;
	  final TimeoutPolicy delegate = f.delegate;
	  // The wrapper is pointed at NONE before the old policy is cleared, so this source no longer
	  // reports the underlying timeout or deadline.
	  f.delegate = TimeoutPolicy.NONE;
	  delegate.clearTimeout();
	  delegate.clearDeadline();
	  e.state = 6;
    }
	
    @Override
    public long read(Buffer sink, long byteCount) {
		final ExchangeState e = owner;
		if (sink == null) throw new NullPointerException("sink");
		try {
		  return ((BufferedInput) e.source).read(sink, byteCount);
		} catch(Exception exc) {
		  // Only I/O failures release the source. Other exceptions pass through, and the exchange
		  // stays in state 5.
		  if (exc instanceof IOException) {
		    ((PooledConnection) e.connection).markUnusable();
		    releaseSource();
		  }
		  throw rethrowUnchecked(exc);
		}
    }

    @Override
    public final TimeoutPolicy timeout() {
      return forwardingTimeout;
    }

    // Rethrows I/O failures without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The type parameter lets a checked IOException leave read without being declared.
      throw (T) thrown;
    }
}
