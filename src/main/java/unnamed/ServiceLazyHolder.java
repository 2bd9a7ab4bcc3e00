/*
 * Builds three values through LazyKt.lazy with LazyThreadSafetyMode.SYNCHRONIZED, each from a
 * provider or factory bound to relayClient, and keeps them in lazyFirst, lazySecond and lazyThird.
 * Next to each one, it also passes LazyKt.lazy a ServiceFactory given this holder,
 * relayClient and an index from 0 to 2.
 */
package unnamed;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class ServiceLazyHolder {
    public final ValueSource lazyFirst;
    public final ValueSource lazySecond;
    public final ValueSource lazyThird;

    public ServiceLazyHolder(RelayClient relayClient) {
        ServiceProvider firstProvider = new ServiceProvider(relayClient, 1);
        LazyThreadSafetyMode def = LazyThreadSafetyMode.SYNCHRONIZED;
        this.lazyFirst = LazyKt.lazy(def, firstProvider);
        ServiceFactory firstFactory = new ServiceFactory(this, relayClient, 0);
        LazyKt.lazy(def, firstFactory);

        this.lazySecond = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ServiceProvider(relayClient, 2));
        ServiceFactory secondFactory = new ServiceFactory(this, relayClient, 1);
        LazyKt.lazy(def, secondFactory);

        this.lazyThird = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ServiceFactory2(relayClient, this));
        ServiceFactory thirdFactory = new ServiceFactory(this, relayClient, 2);
        LazyKt.lazy(def, thirdFactory);
    }
}
