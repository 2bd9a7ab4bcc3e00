/*
 * Converts atomic values to and from a ValueReader and ValueWriter by reading or writing the
 * wrapped primitive: AtomicBoolean when id is 0, AtomicInteger for any other id.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicTypeAdapter extends TypeAdapterBase {
    public final int id;

    public AtomicTypeAdapter(int id) {
        this.id = id;
    }

    @Override // unnamed.TypeAdapterBase
    public final Object read(ValueReader in) {
        switch (this.id) {
            case 0:
                return new AtomicBoolean(in.nextBoolean());
            default:
                try {
                    return new AtomicInteger(in.nextInt());
                } catch (NumberFormatException e) {
                    throw new ValueFormatException(e);
                }
        }
    }

    @Override // unnamed.TypeAdapterBase
    public final void write(ValueWriter out, Object obj) throws IOException {
        switch (this.id) {
            case 0:
                // Only the current value is written. obj must match the id's type, or the cast
                // throws ClassCastException.
                out.writeBoolean(((AtomicBoolean) obj).get());
                return;
            default:
                out.writeInt(((AtomicInteger) obj).get());
                return;
        }
    }
}
