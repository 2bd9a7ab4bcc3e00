/*
 * Turns asynchronous HTTP callbacks into a single resume of a CancellableCont, with either a value
 * or a Failure wrapping the error. One response path reads a path string out of a 201 JSON body,
 * the other passes a converted body through. The failure and network-error callbacks only wrap
 * their throwables.
 */
package unnamed;
import kotlin.io.CloseableKt;

import kotlinx.coroutines.CancellableContinuation;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.KotlinNullPointerException;
import kotlin.Result.Failure;
import kotlin.text.StringsKt;
import retrofit2.Invocation;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public final class ResponseCallback2 implements Callback, retrofit2.Callback {
    public final CancellableContinuation continuation;

    public ResponseCallback2(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFailure(retrofit2.Call request, Throwable throwable) {
        continuation.resumeWith(new Failure(throwable));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Succeeds only for status 201 with a non-blank "path" field; a 200 response, a missing
        // field (getString throws) or a blank value each end as a Failure.
        Object deviceCheckoutResult;
        // 读取 201 响应中的 path，结束后关闭响应；任何异常都作为失败结果
        try {
            try {
                if (response.code() != 201) {
                    throw new IllegalStateException("Check failed.");
                }
                ResponseBody body = response.body();
                String path = new JSONObject(body.string()).getString("path");
                if (StringsKt.isBlank(path)) {
                    throw new IllegalStateException("Check failed.");
                }
                deviceCheckoutResult = path;
            } catch (Throwable t) {
                // On error the response is closed through closeFinally before the rethrow, so the
                // outer catch records a Failure; on success it is closed normally.
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            response.close();
        } catch (Throwable t) {
            deviceCheckoutResult = new Failure(t);
        }
        Throwable throwable = ResultUtils.exceptionOrNull(deviceCheckoutResult);

        Object result = throwable == null ? (String) deviceCheckoutResult : new Failure(throwable);
        continuation.resumeWith(result);
    }

    @Override
    public void onResponse(retrofit2.Call request, retrofit2.Response response) {
        boolean isSuccessful = response.raw().isSuccessful();
        CancellableContinuation continuation = this.continuation;
        if (isSuccessful) {
            Object body = response.body();
            // A successful response with a null body becomes a NullBodyException naming the
            // declaring class and method of the Invocation stored in the request tags; if that tag
            // is missing, the callback throws instead of resuming.
            if (body == null) {
                // 获取被调用的接口方法
                Invocation invocation = request.request().tag(Invocation.class);
                if (invocation == null) {
                    ObjectUtils.throwNpe();
                    throw null;
                }
                Method invocable = invocation.method();
                Class<?> declaringClass = invocable.getDeclaringClass();
                KotlinNullPointerException exceptionNullBody = new KotlinNullPointerException("Response from " + declaringClass.getName() + '.' + invocable.getName() + " was null but response body type was declared as non-null");
                continuation.resumeWith(new Failure(exceptionNullBody));
            } else {
                continuation.resumeWith(body);
            }
        } else {
            // Any unsuccessful status resumes with a ResponseException built from the whole
            // response.
            retrofit2.HttpException exceptionResponseUnsuccessful = new retrofit2.HttpException(response);
            continuation.resumeWith(new Failure(exceptionResponseUnsuccessful));
        }
    }

    @Override
    public void onFailure(Call call, IOException throwable) {
        continuation.resumeWith(new Failure(throwable));
    }
}
