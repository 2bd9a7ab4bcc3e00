/*
 * Callback told either of a request's response or of the error that ended the request.
 */
package unnamed;

public interface ResultListener {
    void onResponse(ek request, ValueHolder response);

    void onFailure(ek request, Throwable error);
}
