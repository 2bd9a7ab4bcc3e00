/*
 * Holds six unrelated coroutine bodies in one class, with the state field choosing which one runs.
 * The six jobs are: picking a stop or dispatch action after audio encoding, moving a file into a
 * notes folder, claiming a meeting key, writing a base64 payload to a download folder, forwarding
 * recognized text, and opening a PDF through a bound service. create copies the four captured
 * inputs into a fresh instance bound to a new continuation, and invoke calls create and then
 * invokeSuspend. The inputs are untyped and cast per state, so each constructor call must pass
 * them in the order its branch casts them.
 */
package unnamed;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.pdf.PdfPasswordException;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.pdf.RenderParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

public final class CoroutineTask2 extends SuspendBlock implements Function2 {
    /**
     * Not final so that create can set it after construction for state 3, whose constructor leaves
     * it unset.
     */
    public Object input;
    public final Object secondInput;
    public final Object thirdInput;
    public final Object fourthInput;
    /**
     * States 0 to 4 have their own branches. Any other value runs the default PDF branch, and
     * create passes 5 for that case.
     */
    public final int state;

    public CoroutineTask2(Object first, Object second, Object third, Object fourth, Continuation continuation, int state) {
        super(2, continuation);
        this.state = state;
        this.input = first;
        this.secondInput = second;
        this.thirdInput = third;
        this.fourthInput = fourth;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Rebuilds the task with the same inputs and state. A mismatched input type fails here
        // with a ClassCastException before any work runs.
        switch (this.state) {
            case 0:
                return new CoroutineTask2((AudioEncoderState) this.input, (ActionDispatcher) this.secondInput, (StopCallback) this.thirdInput, (RecordingResult) this.fourthInput, continuation, 0);
            case 1:
                return new CoroutineTask2((File) this.input, (Context) this.secondInput, (String) this.thirdInput, (String) this.fourthInput, continuation, 1);
            case 2:
                return new CoroutineTask2((HighlightContext) this.input, (HighlightRequest) this.secondInput, (String) this.thirdInput, (DesktopKey) this.fourthInput, continuation, 2);
            case 3:
                // The four-argument constructor fixes state 3 and leaves input empty, so the value
                // handed to create is stored there afterwards.
                CoroutineTask2 coroutine = new CoroutineTask2((File) this.secondInput, (JSONObject) this.thirdInput, (MultiActionFunction) this.fourthInput, continuation);
                coroutine.input = value;
                return coroutine;
            case 4:
                return new CoroutineTask2((Function2) this.input, (AppConfig) this.secondInput, (String) this.thirdInput, (RecordingResult) this.fourthInput, continuation, 4);
            default:
                return new CoroutineTask2((RequestInterceptor) this.input, (Uri) this.secondInput, (String) this.thirdInput, (PdfBinderProvider) this.fourthInput, continuation, 5);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // States 0 and 4 drop the body's result and always report Unit. The other states
        // return what invokeSuspend produced.
        switch (this.state) {
            case 0:
            case 4:
                ((CoroutineTask2) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 1:
                return ((CoroutineTask2) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((CoroutineTask2) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((CoroutineTask2) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CoroutineTask2) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.state) {
                case 0: {
                    kotlin.Unit unit = Unit.INSTANCE;
                    ResultUtils.throwOnFailure(result);
                    AudioEncoderState encoder = (AudioEncoderState) this.input;
                    // A null or released encoder sends the recording result to the stop callback.
                    // Only a live encoder triggers the dispatcher.
                    if (encoder != null && !encoder.released) {
                        ((ActionDispatcher) this.secondInput).invoke();
                    } else {
                        ((StopCallback) this.thirdInput).invoke((RecordingResult) this.fourthInput);
                    }
                    return unit;
                }
                case 1: {
                    String noteName = (String) this.fourthInput;
                    File source = (File) this.input;
                    ResultUtils.throwOnFailure(result);
                    // Stays null until the pending name is built, so the finally block only
                    // deletes a file this call could have created.
                    File pendingFile = null;
                    // Copies the source into the notes folder through a temporary file, then renames it into place.
                    try {
                        if (!source.exists()) {
                            // A missing source returns null before any folder is created.
                            return null;
                        }
                        Context context = (Context) this.secondInput;
                        String folderName = (String) this.thirdInput;
                        // The target ends up at files/notes/<folderName>/<noteName>. The mkdirs
                        // results are ignored, and a folder that cannot be made surfaces as an
                        // exception when the output stream opens, which yields null.
                        File notesDir = new File(context.getFilesDir(), "notes");
                        if (!notesDir.exists()) {
                            notesDir.mkdirs();
                        }
                        File folderDir = new File(notesDir, folderName);
                        if (!folderDir.exists()) {
                            folderDir.mkdirs();
                        }
                        File target = new File(folderDir, noteName);
                        // A hidden, uniquely named temporary file keeps the target from appearing
                        // half written and stops two copies of the same note from colliding. For
                        // example, note "a.txt" is written as ".a.txt.<uuid>.pending".
                        pendingFile = new File(folderDir, "." + noteName + "." + UUID.randomUUID() + ".pending");
                        FileInputStream fileInputStream = new FileInputStream(source);
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(pendingFile);
                            try {
                                CommonUtils.copyStream(fileInputStream, fileOutputStream);
                                // Forces the bytes to storage before the rename, so the renamed
                                // file holds the full content.
                                fileOutputStream.getFD().sync();
                            } catch (Throwable copyError) {
                                try {
                                    throw copyError;
                                } finally {
                                    QrCodeHelper.closeWithSuppressed(fileOutputStream, copyError);
                                }
                            }
                            fileOutputStream.close();
                        } catch (Throwable writeError) {
                            try {
                                throw writeError;
                            } finally {
                                QrCodeHelper.closeWithSuppressed(fileInputStream, writeError);
                            }
                        }
                        fileInputStream.close();
                        // A length mismatch means the copy was partial, and the rename can also
                        // fail. In either case the temporary file is removed and null returned.
                        if (pendingFile.length() == source.length() && pendingFile.renameTo(target)) {
                            // A zero-length result, for example from an empty source, is deleted
                            // and the source is kept. So a move only completes when content
                            // arrived.
                            if (target.exists() && target.length() > 0) {
                                source.delete();
                                return target;
                            }
                            target.delete();
                            return null;
                        }
                        pendingFile.delete();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        // Runs on every path. After a successful rename the temporary name no
                        // longer exists, so this delete has nothing left to remove.
                        if (pendingFile != null) {
                            pendingFile.delete();
                        }
                    }
                }
                case 2:
                    ResultUtils.throwOnFailure(result);
                    // A request that fails isAllowed yields false without touching the store.
                    if (((HighlightContext) this.input).isAllowed((HighlightRequest) this.secondInput)) {
                        MeetingHighlightStore store = ((HighlightContext) this.input).repository.store;
                        String meetingId = (String) this.thirdInput;
                        DesktopKey desktopKey = (DesktopKey) this.fourthInput;
                        // The read and the possible write share one lock, so two callers cannot
                        // both find the meeting absent and both insert it.
                        synchronized (store.lock) {
                            // A blank namespace or identifier throws while the lock is held, and
                            // nothing is written.
                            if (StringUtils2.isBlank(desktopKey.namespace) || StringUtils2.isBlank(desktopKey.identifier)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            MeetingRecord record = store.readMeeting(meetingId);
                            if (record != null) {
                                // An existing meeting counts only if it carries the same key and
                                // has no archive time. Any other key is refused.
                                return record.key.equals(desktopKey) && record.archivedAt == null;
                            }
                            // The first caller registers the meeting with this key, an empty list
                            // and the remaining fields null, and is told it succeeded.
                            store.writeMeeting(new MeetingRecord(meetingId, desktopKey, EmptyLists.ListErrorMessages, null, null, null, null, null));
                            return true;
                        }
                    }
                    return Boolean.FALSE;
                case 3: {
                    ResultUtils.throwOnFailure(result);
                    File downloadsDir = (File) this.secondInput;
                    JSONObject json = (JSONObject) this.thirdInput;
                    // optString gives an empty string for a missing name or mime type. getString
                    // throws a JSONException when data is absent.
                    String name = json.optString("name");
                    String mimeType = json.optString("mime_type");
                    String data = json.getString("data");
                    MultiActionFunction multiActionFunction = (MultiActionFunction) this.fourthInput;
                    Object base64DecodeSafe;
                    try {
                        // Flag 0 is the default decoding mode. Malformed input throws, is turned
                        // into a Failure and then into null, which ends in InvalidDataException.
                        base64DecodeSafe = Base64.decode(data, 0);
                    } catch (Throwable decodeError) {
                        base64DecodeSafe = new Failure(decodeError);
                    }
                    byte[] bytes = (byte[]) (base64DecodeSafe instanceof Failure ? null : base64DecodeSafe);
                    if (bytes != null) {
                        String uuid = UUID.randomUUID().toString();
                        // Each payload gets its own random subfolder, so two downloads with the
                        // same file name never overwrite each other.
                        File downloadDir = new File(downloadsDir, uuid);
                        // mkdirs returns false if the folder cannot be made or already exists.
                        // Either case logs a warning and returns null.
                        if (downloadDir.mkdirs()) {
                            String buildFileName = ImageStats.buildFileName(name, mimeType, multiActionFunction);
                            File outputFile = new File(downloadDir, buildFileName);
                            try {
                                FileOutputStream outputStream = new FileOutputStream(outputFile);
                                try {
                                    outputStream.write(bytes);
                                } catch (Throwable writeError) {
                                    try {
                                        throw writeError;
                                    } finally {
                                        QrCodeHelper.closeWithSuppressed(outputStream, writeError);
                                    }
                                }
                                outputStream.close();
                                return outputFile;
                            } catch (Exception e) {
                                // A failed write removes the whole new subfolder before the
                                // exception propagates, leaving no partial file behind.
                                FileUtils.deleteRecursively(downloadDir);
                                throw e;
                            }
                        } else {
                            Logger2.warn("Cannot create download directory");
                            return null;
                        }
                    } else {
                        throw new InvalidDataException("Invalid data");
                    }
                }
                case 4: {
                    ResultUtils.throwOnFailure(result);
                    Function2 suspendFunction = (Function2) this.input;
                    AppConfig appConfig = (AppConfig) this.secondInput;
                    String text = (String) this.thirdInput;
                    Object value;
                    // Null text is passed on as NullValue. Otherwise the text is paired with the
                    // recording's recognizer state.
                    if (text != null) {
                        RecognizerState recognizerState = ((RecordingResult) this.fourthInput).voiceMemoStatus;
                        value = new RecognizedValue(text, recognizerState);
                    } else {
                        value = NullValue.INSTANCE;
                    }
                    // The function's return value is ignored, and this branch always finishes with
                    // Unit.
                    suspendFunction.invoke(appConfig, value);
                    return Unit.INSTANCE;
                }
                default: {
                    ResultUtils.throwOnFailure(result);
                    RequestInterceptor interceptor = (RequestInterceptor) this.input;
                    Context context2 = (Context) interceptor.context;
                    Uri uri = (Uri) this.secondInput;
                    // Opens the document read-only. A missing file throws, and that exception
                    // reaches the caller through the outer catch.
                    ParcelFileDescriptor descriptor = context2.getContentResolver().openFileDescriptor(uri, "r");
                    if (descriptor == null) {
                        Logger2.error("Failed to open PDF file");
                        return null;
                    }
                    Uri documentUri = (Uri) this.secondInput;
                    String password = (String) this.thirdInput;
                    PdfBinderProvider connection = (PdfBinderProvider) this.fourthInput;
                    RenderParams renderParams = new RenderParams(1, 0, 1);
                    PdfServiceInterface service = connection.getService();
                    if (service == null) {
                        Logger2.warn("Binder interface not available for loading the document!");
                        descriptor.close();
                        return null;
                    }
                    // The service returns a numeric code, which is mapped back to a LoadingStatus
                    // through the code table.
                    LoadingStatus loadingStatus = (LoadingStatus) LoadingStatus.STATUS_BY_CODE.get(service.loadDocument(descriptor, password));
                    if (loadingStatus != LoadingStatus.SUCCESS) {
                        // On any failure the descriptor is closed before the cause is examined, so
                        // only a successful load keeps it open.
                        descriptor.close();
                        int ordinal = loadingStatus.ordinal();
                        // Ordinal 1 raises a password exception so the caller can ask again.
                        // Ordinals 2 and 3 and any other status each log and return null.
                        if (ordinal == 1) {
                            throw new PdfPasswordException("Incorrect password");
                        } else if (ordinal == 2) {
                            Logger2.error("Unable to process the PDF document");
                            return null;
                        } else if (ordinal != 3) {
                            TouchHelper.logWarning(loadingStatus, "Unknown loading status: ");
                            return null;
                        } else {
                            TouchHelper.logInfo("Loading failed");
                            return null;
                        }
                    } else {
                        try {
                            // Both calls are optional on the service. An unsupported prepare is
                            // skipped, and an unsupported page count leaves the count at zero.
                            service.prepare();
                        } catch (UnsupportedOperationException unused) {
                        }
                        int pageCount = 0;
                        try {
                            pageCount = service.getPageCount();
                        } catch (UnsupportedOperationException unused2) {
                        }
                        InterceptorChecks checks = (InterceptorChecks) interceptor.checks;
                        int flags = service.getFlags();
                        // The open descriptor, password and connection pass to the stub, which now
                        // owns the descriptor. It is not closed on this path.
                        return new RemoteStub(documentUri, connection, password, descriptor, checks, flags, pageCount, renderParams);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions such as IOException from the file branches leave a method
            // that declares none, without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Used only for state 3. input stays null here and is filled in by create.
     */
    public CoroutineTask2(File file, JSONObject json, MultiActionFunction multiActionFunction, Continuation continuation) {
        super(2, continuation);
        this.state = 3;
        this.secondInput = file;
        this.thirdInput = json;
        this.fourthInput = multiActionFunction;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
