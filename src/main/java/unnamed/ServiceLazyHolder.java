/*
 * Builds three values through RenderParamsConverter.lazy with LazyMode.SYNCHRONIZED, each from a
 * provider or factory bound to relayClient, and keeps them in lazyFirst, lazySecond and lazyThird.
 * Next to each one, it also passes RenderParamsConverter.lazy a ServiceFactory given this holder,
 * relayClient and an index from 0 to 2.
 */
package unnamed;

public final class ServiceLazyHolder {
    public final ValueSource lazyFirst;
    public final ValueSource lazySecond;
    public final ValueSource lazyThird;

    public ServiceLazyHolder(RelayClient relayClient) {
        ServiceProvider firstProvider = new ServiceProvider(relayClient, 1);
        LazyMode def = LazyMode.SYNCHRONIZED;
        this.lazyFirst = RenderParamsConverter.lazy(def, firstProvider);
        ServiceFactory firstFactory = new ServiceFactory(this, relayClient, 0);
        RenderParamsConverter.lazy(def, firstFactory);

        this.lazySecond = RenderParamsConverter.lazy(LazyMode.SYNCHRONIZED, new ServiceProvider(relayClient, 2));
        ServiceFactory secondFactory = new ServiceFactory(this, relayClient, 1);
        RenderParamsConverter.lazy(def, secondFactory);

        this.lazyThird = RenderParamsConverter.lazy(LazyMode.SYNCHRONIZED, new ServiceFactory2(relayClient, this));
        ServiceFactory thirdFactory = new ServiceFactory(this, relayClient, 2);
        RenderParamsConverter.lazy(def, thirdFactory);
    }
}
