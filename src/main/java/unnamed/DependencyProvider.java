/*
 * Builds one of the app's shared objects for each integer kind. These include HTTP service
 * factories and API interfaces for several base URLs, endpoint selection helpers, sockets,
 * stored-connection loaders and small constant values. The kind is fixed at construction and
 * invoke switches on it, so this one class serves as many separate initializers, and some cases
 * chain further instances with other kinds. Network cases read the shared clients and the Moshi
 * instance from ApiClients, and store cases go through ConnectionStore. Any throwable, checked or
 * not, leaves invoke unchanged through sneakyThrow.
 */
package unnamed;
import okhttp3.OkHttpClient;
import java.util.concurrent.TimeUnit;

import ai.brironex.data.remote.api.AuthApi;
import ai.brironex.data.remote.api.SyncApi;
import ai.brironex.data.remote.api.WechatSettingsApi;
import ai.brironex.data.sync.UploadProgressRequestBody;
import ai.brironex.data.sync.endpoint.SyncEndpointManager;

import android.graphics.Bitmap;

import com.squareup.moshi.Moshi;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Creates one dependency per kind; used as a lazy initializer.
 */
public final class DependencyProvider implements ValueProvider {
    /**
     * Selects the branch in invoke. Values 0 to 23 have their own case, and every other value,
     * negatives included, falls to the default branch.
     */
    public final int kind;

    public DependencyProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            // Fixed region used by kinds 4 and 10; kind 9 passes Region.GLOBAL explicitly instead.
            AccountScope region = AccountScope.CN;
            switch (kind) {
                case 0:
                    {
                        // Builds a service factory for the main API base URL on the shared main
                        // client, with Moshi JSON conversion. requireNonNull fails early with
                        // "client == null" if the lazily held client is missing.
                        ServiceFactoryBuilder builder = new ServiceFactoryBuilder(9);
                        builder.baseUrl("https://api.appservice.example/");
                        ApiClients apiClients = ApiClients.INSTANCE;
                        OkHttpClient client = (OkHttpClient) ApiClients.mainClient.getValue();
                        Objects.requireNonNull(client, "client == null");
                        builder.client = client;
                        Moshi moshi = ApiClients.getMoshiInstance();
                        builder.addConverterFactory(new JsonConverterFactory(moshi));
                        return builder.build();
                    }
                case 1:
                    {
                        ServiceFactoryBuilder builder = new ServiceFactoryBuilder(9);
                        // Same construction as kind 0, but on the utility client and a separate
                        // base URL.
                        builder.baseUrl("https://utility.appservice-tools.example/");
                        ApiClients apiClients = ApiClients.INSTANCE;
                        OkHttpClient client = (OkHttpClient) ApiClients.utilityClient.getValue();
                        Objects.requireNonNull(client, "client == null");
                        builder.client = client;
                        Moshi moshi = ApiClients.getMoshiInstance();
                        builder.addConverterFactory(new JsonConverterFactory(moshi));
                        return builder.build();
                    }
                case 2:
                    {
                        List endpoints = ApiClients.endpoints;
                        // Pairs the shared endpoint list with a LambdaProvider of kind 14, which
                        // EndpointRotation uses as its selector.
                        LambdaProvider selector = new LambdaProvider(14);
                        return new EndpointRotation(endpoints, selector);
                    }
                case 3:
                    {
                        List endpoints = ApiClients.endpoints;
                        ChatHubEndpoint defaultEndpoint = ChatHubEndpoints.DEFAULT;
                        ApiClients apiClients = ApiClients.INSTANCE;
                        // Wraps ApiClients.measureEndpointLatency as a two-argument function
                        // reference (endpoint plus continuation), so SyncEndpointManager can probe
                        // each endpoint's latency, starting from the default endpoint.
                        FunctionReferenceAdapter latencyProbe = new FunctionReferenceAdapter(2, apiClients, ApiClients.class,
                                "measureEndpointLatency",
                                "measureEndpointLatency(Lai/brironex/data/remote/ChatHubEndpoint;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                                0, 11);
                        return new SyncEndpointManager(endpoints, defaultEndpoint, latencyProbe);
                    }
                case 4:
                    {
                        ApiClients apiClients = ApiClients.INSTANCE;
                        return ApiClients.forRegion(region);
                    }
                case 5:
                    {
                        ApiClients apiClients = ApiClients.INSTANCE;
                        // newBuilder copies the utility client's settings, so turning off
                        // redirects here affects only the client built for this map, not the
                        // shared one.
                        OkHttpClient.Builder clientBuilder = ((OkHttpClient) ApiClients.utilityClient.getValue()).newBuilder();
                        clientBuilder.followRedirects(false);
                        OkHttpClient client = clientBuilder.build();
                        Iterable endpoints = ApiClients.endpoints;
                        // Sizes the map from the endpoint count, with 16 as a floor.
                        int capacity = MapSizes.capacityFor(IterableSizes.sizeOrDefault(endpoints));
                        int initialCapacity = capacity < 16 ? 16 : capacity;
                        Map map = new LinkedHashMap<>(initialCapacity);
                        // Keys are each factory's base URL string and values are SyncApi services.
                        // The LinkedHashMap keeps endpoint order, and when two endpoints share a
                        // base URL only the later one's service is kept.
                        for (ChatHubEndpoint endpoint : (Iterable<ChatHubEndpoint>) endpoints) {
                            ApiServiceFactory factory = ApiClients.buildServiceFactory(endpoint.getBaseUrl(), client);
                            map.put(factory.baseUrl.url, factory.create(SyncApi.class));
                        }
                        return map;
                    }
                case 6:
                    {
                        // Kinds 6 and 7 create AuthApi from the primary and the secondary lazily
                        // held service factory respectively.
                        Object value = ApiClients.primaryServiceFactory.getValue();
                        return (AuthApi) ((ApiServiceFactory) value).create(AuthApi.class);
                    }
                case 7:
                    {
                        Object value = ApiClients.secondaryServiceFactory.getValue();
                        return (AuthApi) ((ApiServiceFactory) value).create(AuthApi.class);
                    }
                case 8:
                    {
                        ServiceFactoryBuilder builder = new ServiceFactoryBuilder(9);
                        builder.baseUrl("https://api.appservice-cn.example/");
                        ApiClients apiClients = ApiClients.INSTANCE;
                        // Builds an AuthApi on a copy of the main client with both plain and SSL
                        // redirects disabled, so a redirect response reaches the caller rather
                        // than being followed.
                        OkHttpClient.Builder clientBuilder = ((OkHttpClient) ApiClients.mainClient.getValue()).newBuilder();
                        clientBuilder.followRedirects(false);
                        clientBuilder.followSslRedirects(false);
                        builder.client = clientBuilder.build();
                        Moshi moshi = ApiClients.getMoshiInstance();
                        builder.addConverterFactory(new JsonConverterFactory(moshi));
                        return (AuthApi) builder.build().create(AuthApi.class);
                    }
                case 9:
                    {
                        ApiClients apiClients = ApiClients.INSTANCE;
                        return ApiClients.buildService("https://api.appservice.example/", AccountScope.GLOBAL);
                    }
                case 10:
                    {
                        ApiClients apiClients = ApiClients.INSTANCE;
                        return ApiClients.buildService("https://api.appservice-cn.example/", region);
                    }
                case 11:
                    // Returns an unconnected socket; the caller must connect it.
                    return new Socket();
                case 12:
                    {
                        ConnectionStore connectionStore = ConnectionStore.INSTANCE;
                        return ConnectionStore.createDefault();
                    }
                case 13:
                    {
                        ConnectionStore connectionStore = ConnectionStore.INSTANCE;
                        // Loads the stored connections through the repository every time this kind
                        // is invoked.
                        return ConnectionStore.getRepository().load();
                    }
                case 14:
                    {
                        // Binds to the IPv4 loopback address only, so other hosts cannot reach the
                        // socket. Port 0 lets the system choose a free port, and 50 is the
                        // pending-connection backlog.
                        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                        return new ServerSocket(0, 50, loopback);
                    }
                case 15:
                    {
                        ConnectionStore connectionStore = ConnectionStore.INSTANCE;
                        StoredValue storedValue = ConnectionStore.getStoredValue();
                        // The kind 17 provider supplies the value that CachedLoader pairs with the
                        // stored value.
                        DependencyProvider loader = new DependencyProvider(17);
                        return new CachedLoader(storedValue, loader);
                    }
                case 16:
                    {
                        // The StoredValue reads through kind 18, the string stored under
                        // "mobile_connections_v1", and uses a LambdaProvider of kind 23 as its
                        // fallback.
                        DependencyProvider reader = new DependencyProvider(18);
                        LambdaProvider fallback = new LambdaProvider(23);
                        return new StoredValue(reader, fallback);
                    }
                case 17:
                    return RecordingController.DEFAULT_SLEEP_LOCK.get();
                case 18:
                    {
                        ConnectionStore connectionStore = ConnectionStore.INSTANCE;
                        return ConnectionStore.getMmkv().decodeString("mobile_connections_v1");
                    }
                case 19:
                    {
                        ConnectionStore connectionStore = ConnectionStore.INSTANCE;
                        return NoValue.INSTANCE;
                    }
                case 20:
                    // Smallest possible bitmap: one pixel with only an alpha channel.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                case 21:
                    return Boolean.TRUE;
                case 22:
                    return UploadProgressRequestBody.emptyCallback();
                case 23:
                    return Boolean.FALSE;
                default:
                    {
                        // The default kind builds a standalone client, not derived from the shared
                        // ones, with an AuthInterceptor and a timeout of 30. It then uses that
                        // client to build the settings API service on the hub base URL.
                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        AuthInterceptor interceptor = new AuthInterceptor(null, 15);
                        clientBuilder.interceptors().add(interceptor);
                        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
                        OkHttpClient client = clientBuilder.build();
                        ServiceFactoryBuilder builder = new ServiceFactoryBuilder(9);
                        builder.baseUrl("https://hub.appservice-cn.example/");
                        builder.client = client;
                        ApiClients apiClients = ApiClients.INSTANCE;
                        Moshi moshi = ApiClients.getMoshiInstance();
                        builder.addConverterFactory(new JsonConverterFactory(moshi));
                        Object service = builder.build().create(WechatSettingsApi.class);
                        return (WechatSettingsApi) service;
                    }
            }
        } catch (Throwable throwable) {
            // Rethrows unchanged, so checked exceptions such as the IOException that
            // ServerSocket's constructor can throw reach the caller without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown whatever T is.
        // Because the method always throws, its RuntimeException return type only lets callers
        // write throw, which never completes.
        throw (T) thrown;
    }
}
