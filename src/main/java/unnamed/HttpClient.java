/*
 * The app's name for OkHttp's client: an OkHttpClient built from a builder (or with the
 * defaults), so every OkHttp call and newBuilder() works on it.
 */
package unnamed;

import okhttp3.OkHttpClient;

public class HttpClient extends OkHttpClient {
    public HttpClient() {
        super();
    }

    public HttpClient(OkHttpClient.Builder builder) {
        super(builder);
    }
}
