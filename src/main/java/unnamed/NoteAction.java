/*
 * Adapts about thirty unrelated single-argument callbacks into one class. The constructor stores
 * an integer kind and one captured object. invoke switches on the kind and casts both the captured
 * object and the incoming value to the types that branch expects. Most branches act on the
 * captured object and return Unit.INSTANCE, while a few return a computed string, boolean or
 * service result. Any throwable raised inside a branch, checked or not, escapes unchanged through
 * sneakyThrow.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.data.remote.api.WechatBinding;
import ai.brironex.data.remote.api.WechatDesktop;
import ai.brironex.data.sync.endpoint.SyncEndpointManager;
import ai.brironex.data.sync.endpoint.SyncEndpointRoute;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.component.PdfPageImageObject;
import android.graphics.pdf.component.PdfPageObject;
import android.graphics.pdf.models.FormEditRecord;
import android.view.MotionEvent;
import android.view.View;

import androidx.pdf.annotation.models.ImagePdfObject;
import androidx.pdf.annotation.models.PdfObject;
import androidx.pdf.models.FormEditInfo;
import androidx.pdf.view.annotation.AnnotationToolbarView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import org.json.JSONObject;

public final class NoteAction implements UnaryFunction {

    /**
     * Selects the branch in invoke. Values 0 to 28 have their own cases, and any other value falls
     * to the WechatBinding comparison.
     */
    public final int kind;

    /**
     * Receiver of the callback. Its runtime type must match what the branch for kind expects, or
     * invoke fails with ClassCastException.
     */
    public final Object captured;

    /**
     * Always builds kind 15, so invoking it releases the lock. The request argument is not stored.
     */
    public NoteAction(LockHandle lock, LockRequest request) {
        this.kind = 15;
        this.captured = lock;
    }

    public NoteAction(Object captured, int kind) {
        this.kind = kind;
        this.captured = captured;
    }

    /**
     * Many branches call getClass on an argument only to fail fast with NullPointerException when
     * it is null.
     */
    @Override
    public final Object invoke(Object value) {
        try {
            switch (this.kind) {
                case 0:
                    Object element = value;
                    // Returns a placeholder instead of the element when the collection contains
                    // itself, which stops string building from recursing into it.
                    return element == this.captured ? "(this Collection)" : String.valueOf(element);
                case 1:
                    AnnotationToolbarView toolbarView = (AnnotationToolbarView) this.captured;
                    MotionEvent motionEvent = (MotionEvent) value;
                    int i = toolbarView.G0;
                    View view = toolbarView.w0;
                    // Only a visible view (visibility 0) can claim the touch. The event position
                    // is truncated to ints and tested against the view's hit rectangle.
                    if (view.getVisibility() == 0) {
                        view.getClass();
                        Rect rect = new Rect();
                        view.getHitRect(rect);
                        if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                            return true;
                        }
                    }
                    return false;
                case 2:
                    RecordingController recordingController = (RecordingController) this.captured;
                    SessionState session = (SessionState) value;
                    session.getClass();
                    AccountStore sessionFlow = recordingController.sessionFlow;
                    // Passes null as the expected value, so the session is stored only when
                    // nothing is held yet.
                    sessionFlow.compareAndSet(null, session);
                    return Unit.INSTANCE;
                case 3:
                    NullaryFunction action = (NullaryFunction) this.captured;
                    // Runs the captured action only when the flag is false. A true flag does
                    // nothing.
                    if (((Boolean) value).booleanValue()) {
                        return Unit.INSTANCE;
                    }
                    action.invoke();
                    return Unit.INSTANCE;
                case 4:
                    PendingQuery pendingQuery = (PendingQuery) this.captured;
                    AppDatabase db = (AppDatabase) value;
                    db.getClass();
                    // The database argument is only null-checked, and the captured query produces
                    // the result.
                    Object result = pendingQuery.call();
                    return result;
                case 5:
                    StreamState streamState = (StreamState) this.captured;
                    IOException exception = (IOException) value;
                    // Any IO failure only marks the stream state as errored. The exception itself
                    // is not kept.
                    streamState.ioError = true;
                    return Unit.INSTANCE;
                case 6:
                    TlsEngineChannel tlsEngineChannel = (TlsEngineChannel) this.captured;
                    Throwable closeCause = (Throwable) value;
                    // Whatever the close cause, the channel is closed with a fixed
                    // remote_connection_closed ServiceException.
                    tlsEngineChannel.closeWith(new ServiceException("remote_connection_closed", null, null, 6));
                    return Unit.INSTANCE;
                case 7:
                    DeferredValue deferredValue = (DeferredValue) this.captured;
                    Void ignored = (Void) value;
                    // Ignores the Void argument and returns whatever the deferred holder contains
                    // at call time.
                    return deferredValue.value;
                case 8:
                    return MainActivity.B0((ContinuationTask2) this.captured, (String) value);
                case 9:
                    return MainActivity.I((WeakReference) this.captured, (AppConfig) value);
                case 10:
                    ValueDispatcher dispatcher = (ValueDispatcher) this.captured;
                    dispatcher.target.getClass();
                    dispatcher.dispatch(value);
                    return Unit.INSTANCE;
                case 11:
                    // Looks up the match group by the Integer index passed in.
                    return ((MatchGroups) this.captured).get((Integer) value);
                case 12:
                    Object[] args = {((MeetingRecord) this.captured).recordingId};
                    LogTree logTree = Logging.tree;
                    Exception error = (Exception) value;
                    // Delivery failures are logged as warnings with the recording id, not
                    // rethrown.
                    logTree.w(error, "Unable to deliver meeting highlights recordingId=%s", args);
                    return Unit.INSTANCE;
                case 13:
                    EnterpriseHubService enterpriseHubService = (EnterpriseHubService) this.captured;
                    String chatHubId = (String) value;
                    chatHubId.getClass();
                    FeatureFlags featureFlags = enterpriseHubService.featureFlags;
                    // The status is pushed to the script bridge only while the hub module flag is
                    // on. Otherwise the id is dropped.
                    boolean enabled = featureFlags.hubModule.isEnabled();
                    if (enabled) {
                        ScriptBridge scriptBridge = enterpriseHubService.scriptBridge;
                        String statusJson = enterpriseHubService.buildStatus(chatHubId).toString();
                        statusJson.getClass();
                        scriptBridge.invoke("onChatHubStatusChange", statusJson);
                    }
                    return Unit.INSTANCE;
                case 14:
                    PageOverlayView pageOverlayView = (PageOverlayView) this.captured;
                    View clickedView = (View) value;
                    clickedView.getClass();
                    // The clicked view is only null-checked, and the overlay's click action runs
                    // whichever view it was.
                    pageOverlayView.clickAction.invoke();
                    return Unit.INSTANCE;
                case 15:
                    LockHandle lock = (LockHandle) this.captured;
                    Throwable cancelCause = (Throwable) value;
                    // Cancellation releases the lock with a null argument, whatever the cause was.
                    lock.release(null);
                    return Unit.INSTANCE;
                // Kind 16 (opening a workspace session in the page) is NoteEditorHost.SessionOpener.deliver.
                case 17:
                    PdfPageState pageState = (PdfPageState) this.captured;
                    Throwable jobError = (Throwable) value;
                    // Whether the job failed or finished, the page state drops its reference to
                    // it.
                    pageState.pendingJob = null;
                    return Unit.INSTANCE;
                case 18:
                    PdfObject pdfObject = (PdfObject) this.captured;
                    PdfPageHandle page = (PdfPageHandle) value;
                    page.getClass();
                    // Only image objects can be added. A platform image object is created from the
                    // source's field c and positioned by a matrix.
                    if (pdfObject instanceof ImagePdfObject) {
                        PdfPageObjectCompat.verifyApi();
                        PdfPageImageObject pdfObj = PdfPageObjectCompat.newImageObject(((ImagePdfObject) pdfObject).getBitmap());
                        Matrix imageMatrix = new Matrix();
                        // Maps the unit square onto the target rectangle A. For example, A =
                        // (10,20,110,70) gives scales of 100 and 50 and a translation of (10,20).
                        imageMatrix.setRectToRect(new RectF(0.0f, 0.0f, 1.0f, 1.0f), ((ImagePdfObject) pdfObject).getBounds(), Matrix.ScaleToFit.FILL);
                        pdfObj.setMatrix(imageMatrix);
                        // Returns the result of addObject as a string.
                        return String.valueOf(page.addObject((PdfPageObject) pdfObj));
                    }
                    // Any other PdfObject subtype goes to TouchHelper.reportUnsupported with its
                    // simple class name, and the branch yields null.
                    TouchHelper.reportUnsupported("PdfObject of type " + pdfObject.getClass().getSimpleName() + " is not currently supported");
                    return null;
                case 19:
                    AtomicReference atomicReference = (AtomicReference) this.captured;
                    Throwable failure = (Throwable) value;
                    // A null throwable means normal completion and leaves the resource alone. On
                    // failure, getAndSet(null) removes it, so among racing callers only one sees
                    // it and closes it.
                    if (failure != null) {
                        PendingResource resource = (PendingResource) atomicReference.getAndSet(null);
                        if (resource != null) {
                            resource.close();
                        }
                    }
                    return Unit.INSTANCE;
                case 20:
                    ContentSource2 contentSource = (ContentSource2) this.captured;
                    SyncStats stats = (SyncStats) value;
                    stats.getClass();
                    // Replaces the source's stats with the latest non-null snapshot.
                    contentSource.stats = stats;
                    return Unit.INSTANCE;
                case 21:
                    RelaySession relaySession = (RelaySession) this.captured;
                    CodeResponse codeResponse = (CodeResponse) value;
                    codeResponse.getClass();
                    return relaySession.handleCodeResponse(codeResponse);
                case 22:
                    FormEditInfo formEditInfo = (FormEditInfo) this.captured;
                    PdfServiceInterface service = (PdfServiceInterface) value;
                    service.getClass();
                    int pageIndex = formEditInfo.getPageNumber();
                    int[] selectedIndices = formEditInfo.L;
                    int type = formEditInfo.getType();
                    // The form edit needs platform extension version 13. Without it, the branch
                    // reports the operation as unsupported and returns null.
                    if (CompatUtils.hasExtensionVersion(13)) {
                        FormEditRecordCompat.verifyApi();
                        // The builder takes the type, the page index and the widget index, then receives
                        // only the payload that matches the type.
                        FormEditRecord.Builder builder = FormEditRecordCompat.newBuilder(type, formEditInfo.getPageNumber(), formEditInfo.getWidgetIndex());
                        int count = 0;
                        // Type 0 carries a click point rounded to integers, so (12.6, 40.2)
                        // becomes (13, 40). A null point adds nothing.
                        if (type == 0) {
                            PagePoint pagePoint = formEditInfo.C;
                            if (pagePoint != null) {
                                FormEditBuilders.setPoint(builder, new Point(MathUtils2.roundToInt(pagePoint.x), MathUtils2.roundToInt(pagePoint.y)));
                            }
                        } else if (type != 1) {
                            // Type 2 carries the text value. Any type other than 0, 1 or 2 adds no
                            // payload.
                            if (type == 2) {
                                FormEditBuilders.setValue(builder, formEditInfo.getText());
                            }
                        } else {
                            // Type 1 copies the selected indices into a new array, so {2, 5} stays
                            // {2, 5}, and a null selection gives an empty array.
                            if (selectedIndices != null) {
                                count = selectedIndices.length;
                            }
                            int[] indices = new int[count];
                            int length = selectedIndices != null ? selectedIndices.length : 0;
                            for (int index = 0; index < length; index++) {
                                indices[index] = (selectedIndices == null || index < 0 || index >= (selectedIndices != null ? selectedIndices.length : 0)) ? -1 : selectedIndices[index];
                            }
                            FormEditBuilders.setIndices(builder, indices);
                        }
                        FormEditRecord record = builder.build();
                        record.getClass();
                        return service.applyFormEdit(pageIndex, record);
                    }
                    TouchHelper.reportUnsupported("Operation supported above S");
                    return null;
                case 23:
                    RemoteCallbackHolder callbackHolder = (RemoteCallbackHolder) this.captured;
                    PdfServiceInterface pdfService = (PdfServiceInterface) value;
                    // Registers the holder's callback with the PDF service.
                    pdfService.attachCallback(callbackHolder.callback);
                    return Unit.INSTANCE;
                case 24:
                    return ScanQRCodeActivity.h((ScanQRCodeActivity) this.captured, (String) value);
                case 25:
                    PdfPageProvider pdfPageProvider = (PdfPageProvider) this.captured;
                    Throwable loadError = (Throwable) value;
                    // Drops the provider's load job reference once the job completes, with or
                    // without an error.
                    pdfPageProvider.loadJob = null;
                    return Unit.INSTANCE;
                case 26:
                    // Runs the captured nullary action and returns its result.
                    return ((NullaryFunction) this.captured).invoke();
                case 27:
                    return SyncEndpointManager.a((SyncEndpointRoute) this.captured, (ChatHubEndpoint) value);
                case 28:
                    RecordingSessionStore store = (RecordingSessionStore) this.captured;
                    RecognitionOutcome outcome = (RecognitionOutcome) value;
                    outcome.getClass();
                    ((OutcomeListener) store.listener).onOutcome(outcome);
                    return Unit.INSTANCE;
                default:
                    WechatBinding wechatBinding = (WechatBinding) this.captured;
                    WechatDesktop desktop = (WechatDesktop) value;
                    desktop.getClass();
                    // Yields whether the desktop's id equals the binding's device id, as decided
                    // by ObjectUtils.areEqual.
                    return ObjectUtils.areEqual(desktop.getId(), wechatBinding.getDeviceId());
            }
        } catch (Throwable thrown) {
            // Every throwable from a branch is rethrown unchanged. The throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so checked exceptions pass through without being
        // declared or wrapped.
        throw (T) thrown;
    }
}
