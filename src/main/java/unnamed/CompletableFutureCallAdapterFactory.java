/*
 * Picks a CompletableFutureCallAdapter for a declared return type: only CompletableFuture types
 * are accepted, and their type argument decides the adapter's mode.
 * CompletableFuture<Response<Foo>> yields mode 1 with Foo, while CompletableFuture<Foo> yields
 * mode 0 with Foo itself. A raw CompletableFuture or a raw Response argument is logged through
 * Logger3 and rejected with null.
 */
package unnamed;
import retrofit2.CallAdapter;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CompletableFuture;

public final class CompletableFutureCallAdapterFactory extends CallAdapterFactory {
    /**
     * Shared instance; the factory keeps no per-call state.
     */
    public static final CompletableFutureCallAdapterFactory INSTANCE = new CompletableFutureCallAdapterFactory();

    @Override // unnamed.CallAdapterFactory
    public final CallAdapter responseBodyConverter(Type type, Annotation[] annotationArr) {
        CallAdapter completableFutureCallAdapter;
        // Any other raw type, such as List<String>, returns null without logging.
        if (MigrationHelper.rawType(type) != CompletableFuture.class) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type typeArgument = MigrationHelper.typeArgument(0, (ParameterizedType) type);
            if (MigrationHelper.rawType(typeArgument) == Response.class) {
                if (typeArgument instanceof ParameterizedType) {
                    // Example: CompletableFuture<Response<User>> is unwrapped twice, giving an
                    // adapter with mode 1 and User.
                    completableFutureCallAdapter = new CompletableFutureCallAdapter(1, MigrationHelper.typeArgument(0, (ParameterizedType) typeArgument));
                } else {
                    Logger3.error("Response must be parameterized as Response<Foo> or Response<? extends Foo>");
                    return null;
                }
            } else {
                completableFutureCallAdapter = new CompletableFutureCallAdapter(0, typeArgument);
            }
            return completableFutureCallAdapter;
        }
        Logger3.error("CompletableFuture return type must be parameterized as CompletableFuture<Foo> or CompletableFuture<? extends Foo>");
        return null;
    }
}
