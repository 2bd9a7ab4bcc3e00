/*
 * A single Callback0 that stands in for many parameterless factories. The kind fixed at
 * construction selects what invoke builds or looks up: auth refresh wiring, device and account
 * state, reflected SQLite methods, timing values, JSON and HTTP clients. Kind 0 creates a kind-1
 * factory. Several kinds read ApiClients' lazy values, so the network kinds depend on one another.
 */
package unnamed;
import kotlin.Unit;
import okhttp3.OkHttpClient;

import ai.brironex.MainActivity;
import ai.brironex.BrironexApp;
import ai.brironex.data.remote.api.DiagnosticsApi;
import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.utils.NativeFileBirthTime;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import androidx.pdf.viewer.fragment.PdfDocumentViewModel;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class LazyFactory implements Callback0 {
    public final int kind;

    /**
     * Both arguments are ignored and kind is always 4, so invoke returns AnalyticsSource.DEFAULT.
     */
    public LazyFactory(AnalyticsRegistry registry, AnalyticsConfig config) {
        this.kind = 4;
    }

    /**
     * The owner is not kept; only kind affects invoke.
     */
    public LazyFactory(ModuleOwner owner, int kind) {
        this.kind = kind;
    }

    public LazyFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        kotlin.Unit unitValue = Unit.INSTANCE;
        Method method = null;
        switch (kind) {
            case 0:
                // Builds a CredentialRefresher from method references for loading credentials,
                // checking expiry, requesting a refresh and saving new tokens. It also receives a
                // kind-1 factory, SecureStorage's lock and a dispatcher.
                return new CredentialRefresher(new CallableAdapter(0, TokenManager.instance, TokenManager.class, "loadCredentials", "loadCredentials()Lai/brironex/data/auth/RefreshCredentials;", 0, 0), new ExpirationValidator(1, TokenExpiryChecker.instance, TokenExpiryChecker.class, "needsRefresh", "needsRefresh(Ljava/lang/String;J)Z", 0), new ReferenceInvoker(2, TokenManager.instance, TokenManager.class, "requestRefresh", "requestRefresh(Lai/brironex/data/auth/RefreshCredentials;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0), new ReferenceInvoker(2, SecureStorage.instance, SecureStorage.class, "updatePersonalTokens", "updatePersonalTokens(Ljava/lang/String;Ljava/lang/String;)V", 0, 1), new LazyFactory(1), SecureStorage.lock, new LambdaDispatcher(0));
            case 1:
                SecureStorage accountStorage = SecureStorage.instance;
                // Enterprise mode is switched on whether or not an account resolves. Only when one
                // does are its id, token and the configured client id published as the new token
                // state.
                AccountRecord account = SecureStorage.resolveAccount();
                SecureStorage.setEnterpriseMode(true);
                if (account != null) {
                    AccountStore accountStore = TokenManager.tokenState;
                    CredentialState state = new CredentialState(account.id, account.token, SecureStorage.getConfig().getClientId());
                    accountStore.getClass();
                    accountStore.update(null, state);
                }
                return unitValue;
            case 2:
                SecureStorage deviceStorage = SecureStorage.instance;
                return SecureStorage.getOrCreateDeviceId();
            case 3:
                BrironexApp.Companion.getClass();
                return AppProvider.requireApp().getRemoteAccess$app_release().status.getValue();
            case 4:
                return AnalyticsSource.DEFAULT;
            case 5:
                // The registry is read but not consulted, so this kind always yields false.
                ArrayList registered = WebViewRegistry.entries;
                return Boolean.FALSE;
            case 6:
                try {
                    // Looks up SQLiteDatabase's non-public getThreadSession by reflection. Any
                    // failure, including a refused setAccessible, yields null.
                    Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
                    declaredMethod.setAccessible(true);
                    return declaredMethod;
                } catch (Throwable ignored) {
                    return method;
                }
            case 7:
                try {
                    // Searches the return type of the cached thread-session method for
                    // beginTransaction(int, SQLiteTransactionListener, int, CancellationSignal). A
                    // missing method or any throw gives null.
                    String[] names = SqliteReflection.names;
                    Method threadSession = (Method) SqliteReflection.threadSessionMethod.getValue();
                    if (threadSession != null) {
                        Class<?> returnType = threadSession.getReturnType();
                        if (returnType != null) {
                            method = returnType.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
                        }
                    }
                    return method;
                } catch (Throwable ignored) {
                    return method;
                }
            case 8:
                return new OkHttpClient();
            case 9:
            case 10:
                return unitValue;
            case 11:
                return MainActivity.showRecordingHighlightsNotice();
            case 12:
                return MainActivity.runRecorderCallbacks();
            case 13:
                return unitValue;
            case 14:
                return NativeBridge.initialize();
            case 15:
                return NativeFileBirthTime.load();
            case 16:
                return PdfDocumentViewModel.u;
            case 17:
                // Monotonic time in milliseconds, for example 2,500,000,000 ns becomes 2500.
                // Unlike kind 18 it is not wall-clock time and only suits measuring intervals.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 18:
                return Long.valueOf(System.currentTimeMillis());
            case 19:
                // A fresh random UUID each call, returned in its 36-character string form.
                UUID randomUUID = UUID.randomUUID();
                String uuid = randomUUID.toString();
                return uuid;
            case 20:
                return (Boolean) FeatureSettings.current.enabled.getValue();
            case 21:
                return new Moshi.Builder()
                        .addLast(new KotlinJsonAdapterFactory())
                        .build();
            case 22:
                return (DiagnosticsApi) ((ServiceFactory) ApiClients.lazyServiceL.getValue()).create(DiagnosticsApi.class);
            case 23:
                // Kinds 23 and 24 build identical interceptors, each passing Authorization,
                // X-Authorization and Signature to redactHeader.
                LoggingInterceptor interceptor = new LoggingInterceptor();
                interceptor.redactHeader("Authorization");
                interceptor.redactHeader("X-Authorization");
                interceptor.redactHeader("Signature");
                return interceptor;
            case 24:
                LoggingInterceptor interceptor2 = new LoggingInterceptor();
                interceptor2.redactHeader("Authorization");
                interceptor2.redactHeader("X-Authorization");
                interceptor2.redactHeader("Signature");
                return interceptor2;
            case 25:
                // A short-timeout client: 8 for connect, and 8 seconds for read and write.
                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                okHttpClientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
                okHttpClientBuilder.readTimeout(8L, timeUnit);
                okHttpClientBuilder.writeTimeout(8L, timeUnit);

                return okHttpClientBuilder.build();
            case 26:
                OkHttpClient.Builder okHttpClientBuilder2 = new OkHttpClient.Builder();
                // Same 30-second limits as kind 27, plus the logging interceptor held by
                // lazyAdapterD.
                okHttpClientBuilder2.connectTimeout(30L, TimeUnit.SECONDS);
                okHttpClientBuilder2.readTimeout(30L, timeUnit);
                okHttpClientBuilder2.writeTimeout(30L, timeUnit);
                okHttpClientBuilder2.interceptors().add((LoggingInterceptor) ApiClients.lazyAdapterD.getValue());
                return okHttpClientBuilder2.build();
            case 27:
                OkHttpClient.Builder okHttpClientBuilder3 = new OkHttpClient.Builder();
                okHttpClientBuilder3.connectTimeout(30L, TimeUnit.SECONDS);
                okHttpClientBuilder3.readTimeout(30L, timeUnit);
                okHttpClientBuilder3.writeTimeout(30L, timeUnit);
                byte[] sharedBytes = ByteUtils.bytes;
                // The event listener factory is a kind-23 DispatchingCallback around
                // Constants.defaultListener.
                okHttpClientBuilder3.eventListenerFactory(new DispatchingCallback(Constants.defaultListener, 23));
                return okHttpClientBuilder3.build();
            case 28:
                ApiClients apiClients = ApiClients.INSTANCE;
                return ApiClients.createClient(null);
            default:
                // Every kind outside 0 to 28, including negatives, builds the API client. It sets
                // a fixed base URL and the HttpClient from lazyServiceG, which must be non-null,
                // and adds a JSON converter using the shared Moshi.
                retrofit2.Retrofit.Builder requestBuilder = new retrofit2.Retrofit.Builder();
                requestBuilder.baseUrl("https://api.service.example/");
                ApiClients clients = ApiClients.INSTANCE;
                OkHttpClient client = (OkHttpClient) ApiClients.lazyServiceG.getValue();
                Objects.requireNonNull(client, "client == null");
                requestBuilder.client(client);
                Moshi moshi = ApiClients.getMoshi();
                requestBuilder.addConverterFactory(new JsonConverterFactory(moshi));
                return requestBuilder.build();
        }
    }
}
