/*
 * The interceptor of all three chat hub clients (requests, websocket, heartbeat and probes): every
 * request goes out marked as the mobile chat client. Signing is done elsewhere: AuthInterceptor
 * signs the REST requests (their AuthRequestContext tag), the websocket request carries the
 * headers of ChatHub.buildSignedAuth.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ChatInterceptor implements Interceptor {
    public final ChatHub hub;

    public ChatInterceptor(ChatHub hub) {
        this.hub = hub;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("X-Chat-Client", "mobile").build());
    }
}
