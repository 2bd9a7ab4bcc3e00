/*
 * Holds a HandshakeHeaders source, a value and a JsonBodySource origin that never change after
 * construction. isActive and toString both defer to the source, so two holders with the same
 * source print alike whatever their values.
 */
package unnamed;

public final class ValueHolder<T> {
    public final HandshakeHeaders source;
    public final Object value;
    public final JsonSource origin;

    public ValueHolder(HandshakeHeaders handshakeHeaders, Object obj, JsonBodySource bodySource) {
        this.source = handshakeHeaders;
        this.value = obj;
        this.origin = bodySource;
    }

    public final Object getValue() {
        return this.value;
    }

    public final boolean isActive() {
        return this.source.g();
    }

    public final HandshakeHeaders getSource() {
        return this.source;
    }

    @Override
    public final String toString() {
        return this.source.toString();
    }
}
