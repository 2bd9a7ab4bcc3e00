/*
 * Resolves, on first use, the adapter it delegates to by scanning gsonContext.factories past a
 * marker factory, and keeps the first one that creates a non-null adapter for writer. read and
 * write share the cached delegate, so whichever runs first performs the search. The nullSafeRead
 * and nullSafeWrite flags bypass the delegate entirely.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Iterator;

public final class DelegatingTypeAdapter extends ValueAdapter {
    public final GsonWriter writer;
    public ValueAdapter delegate;
    public final SkipType skipType;
    public final GsonContext gsonContext;
    public final boolean nullSafeRead;
    public final boolean nullSafeWrite;

    public DelegatingTypeAdapter(SkipType skipType, boolean nullSafeRead, boolean nullSafeWrite, GsonContext gsonContext, GsonWriter writer) {
        super();
        this.skipType = skipType;
        this.nullSafeRead = nullSafeRead;
        this.nullSafeWrite = nullSafeWrite;
        this.gsonContext = gsonContext;
        this.writer = writer;
    }

    @Override
    public final void write(JsonOutput out, Object obj) throws IOException {
        // With nullSafeWrite set, every value, null or not, is written as JSON null and no
        // delegate is ever resolved.
        if (nullSafeWrite) {
            out.nullValue();
            return;
        }
        if (this.delegate == null) {
            Object skipLock = this.skipType;
            // The marker is skipType when the list contains it, else gsonContext.fallback.
            // Factories are compared by identity, and no factory before or at the marker is asked
            // for an adapter.
            boolean listContains = gsonContext.factories.contains(skipLock);
            Object skipType = skipLock;
            if (!listContains) {
                skipType = this.gsonContext.fallback;
            }
            Iterator iterator = this.gsonContext.factories.iterator();
            boolean found = false;

            // Use the first factory after the skipped one that can handle the type
            while (true) {
                if (!iterator.hasNext()) {
                    // Reached when no factory after the marker yields an adapter, or when the
                    // marker never appears in the list; the helper is handed writer along with the
                    // message.
                    ErrorHelper.throwIllegalArgumentException(this.writer, "GSON cannot serialize ");
                    return;
                }

                ValueAdapterFactory adapter = (ValueAdapterFactory) iterator.next();
                if (!found) {
                    if (adapter == skipType) {
                        found = true;
                    }
                } else {
                    // Example: with factories [A, M, B, C] and marker M, A is passed over, M sets
                    // found, B returning null is skipped, and C's adapter becomes the delegate.
                    ValueAdapter type = adapter.create(gsonContext, writer);
                    if (type != null) {
                        // Caching means later reads and writes go straight to this adapter without
                        // repeating the scan.
                        this.delegate = type;
                        break;
                    }
                }
            }
        }
        this.delegate.write(out, obj);
    }

    @Override
    public final Object read(JsonInput in) throws MalformedURLException, UnknownHostException, AdapterException {
        if (this.nullSafeRead) {
            // With nullSafeRead set, the next JSON token is consumed as a null and null is
            // returned without resolving a delegate.
            in.nextNull();
            return null;
        }
        if (this.delegate == null) {
            Object skipLock = this.skipType;
            boolean listContains = gsonContext.factories.contains(skipLock);
            Object skipType = skipLock;
            if (!listContains) {
                skipType = this.gsonContext.fallback;
            }
            Iterator iterator = this.gsonContext.factories.iterator();
            boolean found = false;

            while (true) {
                if (!iterator.hasNext()) {
                    ErrorHelper.throwIllegalArgumentException(this.writer, "GSON cannot serialize ");
                    return null;
                }

                ValueAdapterFactory adapter = (ValueAdapterFactory) iterator.next();
                if (!found) {
                    if (adapter == skipType) {
                        found = true;
                    }
                } else {
                    ValueAdapter type = adapter.create(gsonContext, writer);
                    if (type != null) {
                        this.delegate = type;
                        break;
                    }
                }
            }
        }
        return this.delegate.read(in);
    }
}
