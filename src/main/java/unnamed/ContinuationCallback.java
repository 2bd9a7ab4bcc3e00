/*
 * Turns an ApiCall's callbacks into a resumption of a PendingContinuation. Kind 0 unwraps the body
 * and converts HTTP errors into failures. Other kinds pass the whole response through. A transport
 * failure resumes with ResultFailure for every kind.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Map;

public final class ContinuationCallback implements ResultCallback {
    public final int kind;
    public final PendingContinuation continuation;

    public ContinuationCallback(PendingContinuation pendingContinuation, int i) {
        this.kind = i;
        this.continuation = pendingContinuation;
    }

    @Override
    public final void onFailure(ApiCall call, Throwable throwable) {
        int i = this.kind;
        PendingContinuation pendingContinuation = this.continuation;
        switch (i) {
            case 0:
                pendingContinuation.resumeWith(new ResultFailure(throwable));
                break;
            default:
                pendingContinuation.resumeWith(new ResultFailure(throwable));
                break;
        }
    }

    @Override
    public final void onResult(ApiCall call, ApiResponse response) {
        int i = this.kind;
        PendingContinuation pendingContinuation = this.continuation;
        switch (i) {
            case 0:
                // A non-2xx response resumes with an HttpStatusException failure built from the
                // response.
                if (response.raw.isSuccessful()) {
                    Object body = response.body;
                    if (body != null) {
                        pendingContinuation.resumeWith(body);
                    } else {
                        // A successful response with no body is reported as a failure naming the
                        // declaring class and method from the request's ServiceInvocation tag.
                        HubRequest request = call.request();
                        Object objCast = ServiceInvocation.class.cast(((Map) request.tags).get(ServiceInvocation.class));
                        // A request without that tag fails through ObjectChecks.throwNull instead
                        // of resuming the continuation.
                        if (objCast == null) {
                            ObjectChecks.throwNull();
                            throw null;
                        }
                        Method method = ((ServiceInvocation) objCast).method;
                        Class<?> declaringClass = method.getDeclaringClass();
                        MissingBodyException missingBodyException = new MissingBodyException("Response from " + declaringClass.getName() + '.' + method.getName() + " was null but response body type was declared as non-null");
                        pendingContinuation.resumeWith(new ResultFailure(missingBodyException));
                    }
                } else {
                    HttpStatusException httpStatusException = new HttpStatusException(response);
                    pendingContinuation.resumeWith(new ResultFailure(httpStatusException));
                }
                break;
            default:
                // The response is handed back whether it succeeded or not, so the receiver must
                // check its status itself.
                pendingContinuation.resumeWith(response);
                break;
        }
    }
}
