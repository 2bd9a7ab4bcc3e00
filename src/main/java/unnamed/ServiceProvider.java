/*
 * Supplies one of three objects on each invoke, chosen by kind: kind 0 wraps the holder in a new
 * ServiceLazyHolder, kind 1 has the holder's context, cast to NativeLibLoader, create a worker
 * from the holder's editor, and any other kind does the same from its tokenProvider.
 */
package unnamed;
import kotlin.jvm.functions.Function0;

public final class ServiceProvider implements Function0 {
    public final int kind;
    public final RelayClient holder;

    public ServiceProvider(RelayClient holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Nothing is cached in this class, so every invoke builds or requests a fresh object.
        switch (this.kind) {
            case 0:
                return new ServiceLazyHolder(this.holder);
            case 1: {
                RelayClient holder = this.holder;
                NativeLibLoader provider = (NativeLibLoader) holder.context;
                Object entry = holder.editor;
                return provider.createWorker((TaggedHelper) entry);
            }
            default: {
                RelayClient holder = this.holder;
                NativeLibLoader provider = (NativeLibLoader) holder.context;
                Object entry = holder.tokenProvider;
                return provider.createWorker((TaggedHelper) entry);
            }
        }
    }
}
