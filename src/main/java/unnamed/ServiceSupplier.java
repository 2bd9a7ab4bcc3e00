/*
 * Produces one of many shared application services on demand, chosen by a kind code fixed when the
 * supplier is built. The services include HTTP clients with different timeouts, API clients bound
 * to those HTTP clients, a JSON mapper, reflective SQLite handles, UI state objects, clocks and
 * random ids. invoke keeps no cache of its own and builds a fresh object for most kinds. Kinds
 * that depend on other services read them through getValue holders in NetworkModule and
 * SqliteReflection, so asking for an API client also pulls in its HTTP client and Moshi.
 */
package unnamed;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import okhttp3.OkHttpClient;
import java.util.concurrent.TimeUnit;

import ai.brironex.MainActivity;
import ai.brironex.data.remote.api.AuthApi;
import ai.brironex.data.remote.api.DiagnosticsApi;
import ai.brironex.data.sync.NoteSyncServiceDependencies;
import ai.brironex.data.sync.endpoint.SyncEndpointManager;
import ai.brironex.ui.editor.NoteEditorActivity;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class ServiceSupplier implements ThunkSupplier {
  /**
   * Selects which service invoke returns. It is set once by a constructor and never changes.
   */
  public final int kind;

  /**
   * Ignores both arguments and always sets kind 1, so invoke returns MapsKt.emptyMap().
   */
  public ServiceSupplier(ProviderKey key, ProviderScope scope) {
    this.kind = 1;
  }

  @Override
  public final Object invoke() {
    // Stays null when reflection fails, so kinds 2 and 3 return null instead of throwing.
    Method method = null;
    switch (kind) {
      case 0:
        {
          CredentialRefresher refresher = CredentialRefresher.INSTANCE;
          // Kind 0 assembles a token refresher from method references: one for loading stored
          // credentials, one for requesting a refresh, and one for clearing auth. It also passes a
          // fresh refresh strategy and an auth lambda.
          NullaryFunctionReference loadCredentials =
              new NullaryFunctionReference(0, refresher, CredentialRefresher.class, "loadCredentials",
                  "loadCredentials()Lai/brironex/data/auth/RefreshCredentials;", 0, 0);
          RefreshStrategy strategy = new RefreshStrategy();
          BinaryFunctionReference requestRefresh =
              new BinaryFunctionReference(2, refresher, CredentialRefresher.class, "requestRefresh",
                  "requestRefresh(Lai/brironex/data/auth/RefreshCredentials;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                  0, 0);
          AuthLambda authLambda = new AuthLambda(0);
          AuthSession session = AuthSession.INSTANCE;
          NullaryFunctionReference clearAuth =
              new NullaryFunctionReference(0, session, AuthSession.class, "clearAuth", "clearAuth()V", 0, 1);
          return new TokenRefresher(loadCredentials, strategy, requestRefresh, authLambda, clearAuth);
        }
      case 1:
        return MapsKt.emptyMap();
      case 2:
        // Kind 2 looks up the declared getThreadSession method of SQLiteDatabase and makes it
        // accessible. Any Throwable, including the method being absent, is swallowed and yields
        // null.
        try {
          Method threadSessionMethod =
              SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
          threadSessionMethod.setAccessible(true);
          method = threadSessionMethod;
        } catch (Throwable ignored) {
        }
        return method;
      case 3:
        try {
          // Kind 3 reads the getThreadSession method from SqliteReflection, then looks up the
          // four-argument beginTransaction on its return type. If either step fails or yields
          // null, the result is null.
          Method getThreadSession = (Method) SqliteReflection.getThreadSessionMethod.getValue();
          if (getThreadSession != null) {
            // The session class is hidden, so it is reached through the return type.
            Class sessionClass = getThreadSession.getReturnType();
            if (sessionClass != null) {
              method =
                  sessionClass
                      .getDeclaredMethod(
                          "beginTransaction",
                          int.class,
                          SQLiteTransactionListener.class,
                          int.class,
                          CancellationSignal.class
                      );
            }
          }
        } catch (Throwable ignored) {
        }
        return method;
      case 4:
        return new OkHttpClient();
      case 5:
      case 6:
        // Kinds 5 and 6 do no work and return the Kotlin Unit value.
        return Unit.INSTANCE;
      case 7:
        return MainActivity.createSessionState();
      case 8:
        return MainActivity.createNavigationState();
      case 9:
        return MainActivity.createPermissionState();
      case 10:
        return NoteEditorActivity.createEditorState();
      case 11:
        return NoteSyncServiceDependencies.Companion.hasCredentials();
      case 12:
        // Monotonic milliseconds, computed by dividing nanoTime by 1,000,000; for example,
        // 5,000,000,000 ns gives 5000. It only suits measuring intervals, unlike kind 13's
        // wall-clock time.
        return System.nanoTime() / 1000000L;
      case 13:
        return System.currentTimeMillis();
      case 14:
        return UUID.randomUUID().toString();
      case 15:
        // The stored flag state is cast to Boolean, so a value of any other type throws
        // ClassCastException.
        return (Boolean) AppPreferences.flagSetting.state.read();
      case 16:
        // addLast places the Kotlin reflection adapter after Moshi's built-in adapters, so it only
        // handles types those adapters do not.
        return new Moshi.Builder().addLast(new KotlinJsonAdapterFactory()).build();
      case 17:
        {
          // Kind 17 uses 30-second connect, read and write timeouts and an event listener factory
          // bound to NetworkEventListener.NONE.
          OkHttpClient.Builder builder = new OkHttpClient.Builder();
          builder.connectTimeout(30L, TimeUnit.SECONDS);
          builder.readTimeout(30L, TimeUnit.SECONDS);
          builder.writeTimeout(30L, TimeUnit.SECONDS);
          builder.eventListenerFactory(new BoundLambda(NetworkEventListener.NONE, 14));
          return builder.build();
        }
      case 18:
        {
          // Kind 18 allows long transfers: 120 seconds to connect and 600 seconds to read or
          // write. The custom interceptor is added before the logging interceptor, so it comes
          // first in the application interceptor chain.
          OkHttpClient.Builder builder = new OkHttpClient.Builder();
          builder.connectTimeout(120L, TimeUnit.SECONDS);
          builder.readTimeout(600L, TimeUnit.SECONDS);
          builder.writeTimeout(600L, TimeUnit.SECONDS);
          InterceptorLambda interceptor = new InterceptorLambda(2);
          List interceptors = builder.interceptors();
          interceptors.add(interceptor);
          LoggingInterceptor loggingInterceptor =
              (LoggingInterceptor) NetworkModule.loggingInterceptor.getValue();
          interceptors.add(loggingInterceptor);
          builder.eventListenerFactory(new BoundLambda(NetworkEventListener.NONE, 14));
          return builder.build();
        }
      case 19:
        {
          // Kinds 19 to 21 build the same API client shape. They differ only in base URL and in
          // which NetworkModule HTTP client backs the calls. requireNonNull fails fast with the
          // message "client == null" if the holder gives null.
          ApiClientBuilder builder = new ApiClientBuilder(6);
          builder.baseUrl("https://api.notes-service.example/");
          OkHttpClient client = (OkHttpClient) NetworkModule.apiClient.getValue();
          Objects.requireNonNull(client, "client == null");
          builder.callFactory = client;
          Moshi moshi = NetworkModule.moshi();
          builder.addConverterFactory(new MoshiConverter(moshi));
          return builder.build();
        }
      case 20:
        {
          ApiClientBuilder builder = new ApiClientBuilder(6);
          builder.baseUrl("https://api.notes-service.example/");
          OkHttpClient client = (OkHttpClient) NetworkModule.secondaryApiClient.getValue();
          Objects.requireNonNull(client, "client == null");
          builder.callFactory = client;
          Moshi moshi = NetworkModule.moshi();
          builder.addConverterFactory(new MoshiConverter(moshi));
          return builder.build();
        }
      case 21:
        {
          ApiClientBuilder builder = new ApiClientBuilder(6);
          builder.baseUrl("https://utility.notes-service.example/");
          OkHttpClient client = (OkHttpClient) NetworkModule.utilityClient.getValue();
          Objects.requireNonNull(client, "client == null");
          builder.callFactory = client;
          Moshi moshi = NetworkModule.moshi();
          builder.addConverterFactory(new MoshiConverter(moshi));
          return builder.build();
        }
      case 22:
        {
          // Kind 22 builds a selector over the shared endpoint list, with choices made by a
          // selector lambda.
          List endpoints = NetworkModule.endpoints;
          SelectorLambda selector = new SelectorLambda(15);
          return new EndpointSelector(endpoints, selector);
        }
      case 23:
        {
          List endpoints = NetworkModule.endpoints;
          TaskContext context = TaskContexts.DEFAULT;
          // Kind 23 gives the sync endpoint manager the same endpoint list, the default task
          // context, and a reference to NetworkModule's endpoint latency measurement.
          BinaryFunctionReference measureLatency =
              new BinaryFunctionReference(2, NetworkModule.INSTANCE, NetworkModule.class, "measureEndpointLatency",
                  "measureEndpointLatency(Lai/brironex/data/remote/ChatHubEndpoint;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                  0, 5);
          return new SyncEndpointManager(endpoints, context, measureLatency);
        }
      case 24:
        // Kinds 24 to 26 each create an API interface from its own prebuilt factory held in
        // NetworkModule.
        return (AuthApi) ((ApiFactory) NetworkModule.authRetrofit.getValue()).create(AuthApi.class);
      case 25:
        return (AuthApi) ((ApiFactory) NetworkModule.secondaryAuthRetrofit.getValue()).create(AuthApi.class);
      case 26:
        return (DiagnosticsApi) ((ApiFactory) NetworkModule.diagnosticsRetrofit.getValue()).create(DiagnosticsApi.class);
      case 27:
        {
          // Kinds 27 and 28 build identical logging interceptors that mark the Authorization,
          // X-Authorization and Signature headers for redaction.
          LoggingInterceptor interceptor = new LoggingInterceptor();
          interceptor.redactHeader("Authorization");
          interceptor.redactHeader("X-Authorization");
          interceptor.redactHeader("Signature");
          return interceptor;
        }
      case 28:
        {
          LoggingInterceptor interceptor = new LoggingInterceptor();
          interceptor.redactHeader("Authorization");
          interceptor.redactHeader("X-Authorization");
          interceptor.redactHeader("Signature");
          return interceptor;
        }
      default:
        {
          // Every kind outside 0 to 28, negative or larger, gets a short-timeout client with 8
          // seconds each for connect, read and write.
          OkHttpClient.Builder builder = new OkHttpClient.Builder();
          builder.connectTimeout(8L, TimeUnit.SECONDS);
          builder.readTimeout(8L, TimeUnit.SECONDS);
          builder.writeTimeout(8L, TimeUnit.SECONDS);
          return builder.build();
        }
    }
  }

  /**
   * owner is not stored, so only kind affects invoke.
   */
  public ServiceSupplier(ProviderOwner owner, int kind) {
    this.kind = kind;
  }

  public ServiceSupplier(int kind) {
    this.kind = kind;
  }
}
