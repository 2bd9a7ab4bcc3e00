/*
 * Callback told either of a request's response or of the error that ended the request.
 */
package unnamed;

public interface ResultListener {
    void onResponse(retrofit2.Call request, ValueHolder response);

    void onFailure(retrofit2.Call request, Throwable error);
}
