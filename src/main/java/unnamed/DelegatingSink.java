/*
 * EventSink that forwards every call unchanged to the wrapped delegate, including current() and
 * close(), and keeps no state of its own. Holders reach the delegate only through these methods,
 * and closing this sink closes the delegate.
 */
package unnamed;

public final class DelegatingSink implements EventSink {
    public final EventSink delegate;

    public DelegatingSink(EventSink sink) {
        this.delegate = sink;
    }

    @Override
    public final void accept(Response response) {
        this.delegate.accept(response);
    }

    @Override
    public final void onStatus(int i) {
        this.delegate.onStatus(i);
    }

    @Override
    public final void onConfig(ConfigSnapshot configSnapshot) {
        this.delegate.onConfig(configSnapshot);
    }

    @Override
    public final void flush() {
        this.delegate.flush();
    }

    @Override
    public final void onEvent(SessionConfigBuilder sessionConfigBuilder) {
        this.delegate.onEvent(sessionConfigBuilder);
    }

    @Override
    public final Response current() {
        return this.delegate.current();
    }

    @Override
    public final void close() {
        this.delegate.close();
    }
}
