/*
 * Holds an okhttp3.Response source, a value and a ResponseBody origin that never change after
 * construction. isActive and toString both defer to the source, so two holders with the same
 * source print alike whatever their values.
 */
package unnamed;

public final class ValueHolder<T> {
    public final okhttp3.Response source;
    public final Object value;
    public final okhttp3.ResponseBody origin;

    public ValueHolder(okhttp3.Response handshakeHeaders, Object obj, okhttp3.ResponseBody bodySource) {
        this.source = handshakeHeaders;
        this.value = obj;
        this.origin = bodySource;
    }

    public final Object getValue() {
        return this.value;
    }

    public final boolean isActive() {
        return this.source.isSuccessful();
    }

    public final okhttp3.Response getSource() {
        return this.source;
    }

    @Override
    public final String toString() {
        return this.source.toString();
    }
}
