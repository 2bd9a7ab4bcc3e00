/*
 * One class serves several roles, chosen by constructor: continuation holds a list, a view, a
 * PdfView, an array or a coroutine continuation, and the two ints mean different things in each
 * role. As an HTTP callback built with a CancellableContinuation2, it checks the status against
 * expectedStatus. It then reads the body, up to maxBytes bytes, as text and resumes the
 * continuation with that text or with a FailedResult.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.pdf.view.PdfView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kotlin.io.CloseableKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class ResponseCallback implements Callback {
    public final Object continuation;
    public int expectedStatus;
    public int maxBytes;

    /**
     * Reads styled attributes from the XML. Attribute 0 sets expectedStatus to a resource id.
     * Attribute 1 sets maxBytes to a resource id and, when that resource is a layout, inflates it
     * as a ConstraintLayout and clones its constraints.
     */
    public ResponseCallback(Context context, XmlResourceParser xmlResourceParser) {
        this.continuation = new ArrayList<>();
        this.maxBytes = -1;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), StyleableIds.STATE);
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = obtainStyledAttributes.getIndex(i);
            if (index == 0) {
                this.expectedStatus = obtainStyledAttributes.getResourceId(index, this.expectedStatus);
            } else if (index == 1) {
                int resourceId = obtainStyledAttributes.getResourceId(index, this.maxBytes);
                this.maxBytes = resourceId;
                String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(resourceId);
                if ("layout".equals(resourceTypeName)) {
                    new ConstraintSetBuilder().cloneFrom((ConstraintLayout) LayoutInflater.from(context).inflate(resourceId, null));
                }
            }
        }
        // Recycling after the loop returns the TypedArray to the framework; it must not be read
        // afterwards.
        obtainStyledAttributes.recycle();
    }

    @Override
    public void onResponse(Call connectionCallback, Response handshakeHeaders) {
        // The cast succeeds only when this instance was built with the CancellableContinuation2
        // constructor; it sits outside the try, so a ClassCastException would escape the callback.
        CancellableContinuation2 cancellableContinuation2 = (CancellableContinuation2) this.continuation;
        try {
            int i = this.expectedStatus;
            int i2 = this.maxBytes;
            String responseText;
            try {
                int i3 = handshakeHeaders.code();
                if (i3 != i) {
                    throw new ApiException(i3, "REQUEST_FAILED");
                }
                // A 204 status skips the body entirely and yields empty text.
                if (i == 204) {
                    responseText = "";
                } else {
                    ResponseBody jsonSource = handshakeHeaders.body();
                    if (jsonSource == null) {
                        throw new IOException("Empty platform response");
                    }
                    // The declared length is checked up front, and the read loop below enforces
                    // the same cap on the bytes actually received.
                    if (jsonSource.contentLength() > (long) i2) {
                        throw new IllegalArgumentException("Platform response too large");
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    InputStream inputStream = jsonSource.source().inputStream();
                    try {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read < 0) {
                                break;
                            } else if (byteArrayOutputStream.size() + read <= i2) {
                                byteArrayOutputStream.write(buffer, 0, read);
                            } else {
                                throw new IllegalArgumentException("Platform response too large");
                            }
                        }
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(inputStream, th);
                        throw th;
                    }
                    inputStream.close();
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    Charset defaultCharset = StandardCharsets.UTF_8;
                    responseText = new String(byteArray, defaultCharset);
                }
            } catch (Throwable th2) {
                // Closes the response through closeWithSuppressed and rethrows, so the outer catch
                // reports the failure as a FailedResult.
                CloseableKt.closeFinally(handshakeHeaders, th2);
                throw th2;
            }
            handshakeHeaders.close();
            // The continuation is resumed only while its state() is a CancelledMarker; in any
            // other state the result is dropped.
            if (cancellableContinuation2.state() instanceof CancelledMarker) {
                cancellableContinuation2.resumeWith(responseText);
            }
        } catch (Exception e) {
            if (cancellableContinuation2.state() instanceof CancelledMarker) {
                cancellableContinuation2.resumeWith(new FailedResult(e));
            }
        }
    }

    @Override
    public void onFailure(Call connectionCallback, IOException iOException) {
        CancellableContinuation2 cancellableContinuation2 = (CancellableContinuation2) this.continuation;
        if (cancellableContinuation2.state() instanceof CancelledMarker) {
            // The original IOException is not passed on; the continuation receives a new
            // IOException with a fixed message.
            cancellableContinuation2.resumeWith(new FailedResult(new IOException("Mobile platform connection failed")));
        }
    }

    public ResponseCallback(PdfView pdfView, int i, int i2) {
        this.continuation = pdfView;
        this.expectedStatus = i;
        this.maxBytes = i2;
    }

    public ResponseCallback(View view) {
        this.continuation = view;
    }

    public ResponseCallback(int i, int i2, Object obj) {
        this.expectedStatus = i;
        this.maxBytes = i2;
        this.continuation = obj;
    }

    public ResponseCallback() {
        // Starts with 256 empty slots and both counters at zero.
        this.continuation = new ResponseCallback[256];
        this.expectedStatus = 0;
        this.maxBytes = 0;
    }

    /**
     * maxBytes keeps the low three bits of i2, with 0 mapped to 8, so it lies in 1..8; for example
     * 13 gives 5 and 16 gives 8.
     */
    public ResponseCallback(int i, int i2) {
        this.continuation = null;
        this.expectedStatus = i;
        int i3 = i2 & 7;
        this.maxBytes = i3 == 0 ? 8 : i3;
    }

    /** As the bridge's responder: hands a reply to the page's callback of that name. */
    public ResponseCallback(NoteEditorHost host, int kind) {
        this.continuation = host;
        this.expectedStatus = kind;
    }

    public void invoke(String callbackName, String value, boolean complete) {
        ((NoteEditorHost) this.continuation).invokeJsCallback(callbackName, value, complete);
    }

    public ResponseCallback(CancellableContinuation2 cancellableContinuation2, int i, int i2) {
        this.continuation = cancellableContinuation2;
        this.expectedStatus = i;
        this.maxBytes = i2;
    }
}
