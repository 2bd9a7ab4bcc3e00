/*
 * Runs one of several small suspend blocks chosen by an int variant. Each block reads two slots: a
 * captured value fixed at construction, and a target that is either passed in or filled with the
 * scope value when create runs. create makes a fresh copy with the same variant and slots, and
 * invoke runs invokeSuspend on that copy. The blocks cover file work (deleting a note, writing
 * text or bytes, reading a capture time, converting an image to JPEG), forwarding recording
 * results, starting save jobs, and running blocking or event-loop work inside a coroutine.
 */
package unnamed;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.lifecycle.Lifecycle;
import kotlin.jvm.functions.Function1;
import kotlin.io.CloseableKt;
import kotlinx.coroutines.EventLoop;

import ai.brironex.MainActivity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;

public final class MediaFileWorker extends SuspendLambda implements Function2 {
    // Selects which of the bundled suspend blocks this instance runs.
    public final int variant;
    /**
     * Fixed value copied unchanged into each instance made by create; its type depends on variant.
     */
    public final Object captured;
    /**
     * Mutable because create sets it to the scope value for variants 3, 7, 8, 10 and 13; the other
     * variants receive it from their constructor.
     */
    public Object target;

    /**
     * Builds variant 2: captured is the manager whose error listener is told, and target is the
     * callback that is then given null.
     */
    public MediaFileWorker(RecordingManager recordingManager, RecordingMeta recordingMeta, Continuation continuation) {
        super(2, continuation);
        this.variant = 2;
        this.captured = recordingManager;
        this.target = recordingMeta;
    }

    /**
     * Constructor argument order differs between cases, so each case must put target and captured
     * back into the slots that invokeSuspend reads; for example, variant 9 keeps the MainActivity
     * in target and the Uri in captured.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        int variant = this.variant;
        Object captured = this.captured;
        switch (variant) {
            case 0:
                return new MediaFileWorker((RecordingMeta) target, (SavedFile) captured, continuation, 0);
            case 1:
                return new MediaFileWorker((RecordingManager) target, (String) captured, continuation, 1);
            case 2:
                return new MediaFileWorker((RecordingManager) captured, (RecordingMeta) target, continuation);
            case 3: {
                MediaFileWorker worker = new MediaFileWorker(continuation, (Function1) captured);
                worker.target = value;
                return worker;
            }
            case 4:
                return new MediaFileWorker((Context) target, (String) captured, continuation, 4);
            case 5:
                return new MediaFileWorker((File) target, (String) captured, continuation, 5);
            case 6:
                return new MediaFileWorker((Context) target, (Uri) captured, continuation, 6);
            case 7: {
                MediaFileWorker worker = new MediaFileWorker((BlockingWork) captured, continuation, 7);
                worker.target = value;
                return worker;
            }
            case 8: {
                MediaFileWorker worker = new MediaFileWorker((ChildRegistry) captured, continuation, 8);
                worker.target = value;
                return worker;
            }
            case 9:
                return new MediaFileWorker((MainActivity) target, (Uri) captured, continuation, 9);
            case 10: {
                MediaFileWorker worker = new MediaFileWorker((MainActivity) captured, continuation, 10);
                worker.target = value;
                return worker;
            }
            case 11:
                return new MediaFileWorker((File) target, (byte[]) captured, continuation, 11);
            case 12:
                return new MediaFileWorker((Function1) target, (AttachmentRef) captured, continuation, 12);
            default: {
                MediaFileWorker worker = new MediaFileWorker((Function2) captured, continuation, 13);
                worker.target = value;
                return worker;
            }
        }
    }

    /**
     * Creates an instance bound to the scope and runs its body at once. Variants 0, 1, 2, 5, 8,
     * 10, 11 and 12 discard the body's value and return Unit. Variant 3 treats the scope argument
     * as a ConnectionSource. Every other variant returns what invokeSuspend yields, such as the
     * Boolean of variant 4 or the time of variant 6.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        int variant = this.variant;
        kotlin.Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 8:
            case 10:
            case 11:
            case 12:
                ((MediaFileWorker) create((CoroutineScopeRef) scope, (Continuation) continuation)).invokeSuspend(unit);
                return unit;
            case 3:
                return ((MediaFileWorker) create((ConnectionSource) scope, (Continuation) continuation)).invokeSuspend(unit);
            default:
                return ((MediaFileWorker) create((CoroutineScopeRef) scope, (Continuation) continuation)).invokeSuspend(unit);
        }
    }

    /**
     * Any Throwable from a case, checked or not, reaches sneakyThrow and is rethrown unchanged, so
     * the method needs no throws clause.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int variant = this.variant;
            kotlin.Unit unit = Unit.INSTANCE;
            Object captured = this.captured;
            switch (variant) {
                case 0: {
                    // Variant 0 hands the saved file to the recording callback.
                    Results.throwOnFailure(result);
                    ((RecordingMeta) target).invoke((SavedFile) captured);
                    return unit;
                }
                case 1: {
                    Results.throwOnFailure(result);
                    // Variant 1 passes the text to the manager through its static helper.
                    RecordingManager.applyText((RecordingManager) target, (String) captured);
                    return unit;
                }
                case 2: {
                    Results.throwOnFailure(result);
                    // Variant 2 reports STOP_FAILED only when a listener is set, but calls the
                    // callback with null either way.
                    ErrorCallback errorListener = ((RecordingManager) captured).errorListener;
                    if (errorListener != null) {
                        errorListener.invoke(ErrorType.STOP_FAILED);
                    }
                    ((RecordingMeta) target).invoke(null);
                    return unit;
                }
                case 3: {
                    Results.throwOnFailure(result);
                    ConnectionSource connectionSource = (ConnectionSource) target;
                    connectionSource.getClass();
                    // Variant 3 requires the source to be a ConnectionSourceImpl, or the cast
                    // fails; it returns the function's result on the connection.
                    Connection connection = ((ConnectionSourceImpl) connectionSource).getConnection();
                    return ((Function1) captured).invoke(connection);
                }
                case 4: {
                    Results.throwOnFailure(result);
                    // Starts at false, so any exception below yields false after being printed. A
                    // missing file counts as deleted and yields true; otherwise the result of
                    // deleteRecursively is returned.
                    boolean deleted = false;
                    try {
                        Context context = (Context) target;
                        // The notes folder under the app's files directory is created if absent,
                        // and the name is resolved inside it.
                        File dir = new File(context.getFilesDir(), "notes");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, (String) captured);
                        deleted = file.exists() ? FileUtils.deleteRecursively(file) : true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return deleted;
                }
                case 5: {
                    Results.throwOnFailure(result);
                    try {
                        File file = (File) target;
                        Charset charset = StandardCharsets.UTF_8;
                        // Variant 5 writes the text as UTF-8 through an 8192-char buffer;
                        // FileOutputStream without append replaces any earlier content.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset), 8192);
                        String text = (String) captured;
                        try {
                            writer.write(text);
                        } catch (Throwable e) {
                            // closeFinally closes the writer while keeping the write error as the
                            // one thrown; the outer catch then prints it, and the block still
                            // returns Unit.
                            CloseableKt.closeFinally(writer, e);
                            throw e;
                        }
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return unit;
                }
                case 6: {
                    Context context = (Context) target;
                    Uri uri = (Uri) captured;
                    Results.throwOnFailure(result);
                    // Capture time: EXIF first, then MediaStore, then the current time.
                    try {
                        InputStream stream = context.getContentResolver().openInputStream(uri);
                        // When the resolver returns no stream, the EXIF step is skipped and the
                        // MediaStore query is tried next.
                        if (stream != null) {
                            Long taken = null;
                            try {
                                ExifReader exif = new ExifReader(stream);
                                // DateTimeOriginal is preferred; DateTime is read only when that
                                // tag is absent.
                                String tag = exif.getAttribute("DateTimeOriginal");
                                if (tag == null) {
                                    tag = exif.getAttribute("DateTime");
                                }
                                if (tag != null && tag.length() != 0) {
                                    // EXIF stores times as text in this colon-separated pattern.
                                    // Locale.US keeps parsing independent of the device locale,
                                    // and the text is read in the default time zone.
                                    Date parsed = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(tag);
                                    if (parsed != null) {
                                        taken = new Long(parsed.getTime());
                                    }
                                }
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(stream, e);
                                throw e;
                            }
                            // The stream is closed before any return. With no usable tag, taken
                            // stays null and control falls through to the MediaStore query.
                            stream.close();
                            if (taken != null) {
                                return taken;
                            }
                        }
                    } catch (Exception e) {
                        // Open or parse failures are logged, and the next source is tried instead
                        // of failing the block.
                        TheMessage.logger.w(e, FormatHelper.concat("Failed to read EXIF from uri: ", uri));
                    }
                    try {
                        // Queries only the datetaken column for the same uri;
                        // getColumnIndexOrThrow fails if the column is missing, and that failure
                        // is logged below.
                        String[] columns = {"datetaken"};
                        Cursor query = context.getContentResolver().query((Uri) captured, columns, null, null, null);
                        if (query != null) {
                            Closeable closeable = (Closeable) query;
                            Long taken = null;
                            try {
                                Cursor cursor = (Cursor) closeable;
                                if (cursor.moveToFirst()) {
                                    long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow("datetaken"));
                                    // A zero or negative datetaken is treated as unknown and
                                    // skipped.
                                    if (dateTaken > 0L) {
                                        taken = new Long(dateTaken);
                                    }
                                }
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(closeable, e);
                                throw e;
                            }
                            closeable.close();
                            if (taken != null) {
                                return taken;
                            }
                        }
                    } catch (Exception e) {
                        TheMessage.logger.w(e, FormatHelper.concat("Failed to read DATE_TAKEN from MediaStore: ", uri));
                    }
                    // Last fallback, so a time in milliseconds is returned even when both EXIF and
                    // MediaStore fail.
                    return new Long(System.currentTimeMillis());
                }
                case 7: {
                    Results.throwOnFailure(result);
                    // Variant 7 runs the blocking work on the current thread. It registers run as
                    // a completion handler on the job of the scope's context and stores the
                    // returned handle in run.
                    ScopeContext context = ((CoroutineScopeRef) target).getContext();
                    BlockingWork work = (BlockingWork) captured;
                    try {
                        // The blocking call may throw InterruptedException without declaring it.
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        JobHandle job;
                        InterruptibleRun run = new InterruptibleRun(job = Jobs.jobOf(context));
                        run.completionHandle = Jobs.invokeOnCompletion(job, true, true, run);
                        AtomicIntegerFieldUpdater updater = InterruptibleRun.STATE;
                        // State 0 is confirmed with compareAndSet, retrying if another thread
                        // changed it meanwhile. States 2 and 3 also go on to the work, and any
                        // other value goes to failInvalidState.
                        while (true) {
                            int state = updater.get(run);
                            if (state != 0) {
                                if (state != 2 && state != 3) {
                                    InterruptibleRun.failInvalidState(state);
                                    throw null;
                                }
                            } else if (!updater.compareAndSet(run, state, 0)) {
                                continue;
                            }
                            try {
                                return work.invoke();
                            } finally {
                                // clearInterrupt runs whether the work returns or throws, before
                                // the result leaves the block.
                                run.clearInterrupt();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during the work surfaces as a CancellationException whose
                        // cause is the InterruptedException.
                        throw new CancellationException("Blocking call was interrupted due to parent cancellation")
                                .initCause(e);
                    }
                }
                case 8: {
                    Results.throwOnFailure(result);
                    CoroutineScopeRef scope = (CoroutineScopeRef) target;
                    ChildRegistry registry = (ChildRegistry) captured;
                    LifecycleRef lifecycle = registry.lifecycle;
                    // Variant 8: Lifecycle states order DESTROYED before INITIALIZED, so only a
                    // destroyed lifecycle cancels the scope's job; any other state adds the
                    // registry as an observer.
                    if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                        lifecycle.addObserver(registry);
                    } else {
                        Jobs.cancel(scope.getContext(), null);
                    }
                    return unit;
                }
                case 9: {
                    Context context = (MainActivity) target;
                    Results.throwOnFailure(result);
                    try {
                        InputStream input = context.getContentResolver().openInputStream((Uri) captured);
                        if (input == null) {
                            // Variant 9 returns null when the resolver gives no stream, when
                            // decoding gives no bitmap, or on any exception, which is logged.
                            return null;
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        if (bitmap == null) {
                            TheMessage.logger.w("Failed to decode HEIC image");
                            return null;
                        }
                        File dir = new File(context.getCacheDir(), "heic_converted");
                        dir.mkdirs();
                        // Each conversion gets a name from the current milliseconds, inside the
                        // heic_converted cache folder, which is created if needed.
                        File file = new File(dir, "converted_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            // JPEG quality is 95 of 100. The bitmap is recycled only after the
                            // file is closed and must not be used after that.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(output, e);
                            throw e;
                        }
                        output.close();
                        bitmap.recycle();
                        // The authority is the package name plus .fileprovider. It must match a
                        // FileProvider configured for this file's location, or getUriForFile
                        // throws and the catch returns null.
                        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    } catch (Exception e) {
                        TheMessage.logger.e(e, "HEIC to JPEG conversion failed");
                        return null;
                    }
                }
                case 10: {
                    CoroutineScopeRef scope = (CoroutineScopeRef) target;
                    Results.throwOnFailure(result);
                    MainActivity activity = (MainActivity) captured;
                    // Variant 10 starts nine SaveRecording coroutines in the scope, indices 0
                    // through 8; this block does not join them.
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 0), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 1), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 2), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 3), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 4), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 5), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 6), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 7), 3);
                    CoroutineLauncher.launch(scope, null, null, new SaveRecording(activity, null, 8), 3);
                    return unit;
                }
                case 11: {
                    Results.throwOnFailure(result);
                    File fileInfo = (File) target;
                    byte[] bytes = (byte[]) captured;
                    bytes.getClass();
                    // Variant 11 writes the bytes over any existing content; closeFinally keeps
                    // the write error as the one thrown.
                    FileOutputStream output = new FileOutputStream(fileInfo);
                    try {
                        output.write(bytes);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(output, e);
                        throw e;
                    }
                    output.close();
                    return unit;
                }
                case 12: {
                    // Variant 12 hands the attachment's data to the callback.
                    Results.throwOnFailure(result);
                    ((Function1) target).invoke(((AttachmentRef) captured).data);
                    return unit;
                }
                default: {
                    Results.throwOnFailure(result);
                    // Default variant: the scope's context must hold an EventLoop under
                    // InterceptorKey.KEY, otherwise the getClass null check or the cast fails.
                    ContextElement element = ((CoroutineScopeRef) target).getContext().get(InterceptorKey.KEY);
                    element.getClass();
                    EventLoop eventLoop = (EventLoop) element;
                    // initParentJob(null) leaves the new job without a parent.
                    JobState job = new SettableJob(true);
                    job.initParentJob(null);
                    SuspendBlock block = new SuspendBlock(job, (Function2) captured, null, 11);
                    // The block starts undispatched on the event loop. If it finishes before the
                    // loop below, the job is no longer incomplete and its stored result is
                    // returned.
                    CoroutineLauncher.launchWith(RootScope.INSTANCE, eventLoop, StartMode.UNDISPATCHED, block);
                    Object value;
                    // While the job is incomplete, runBlocking drives the event loop with a
                    // CoroutineTaskRunner for the job; an interrupt restarts the wait instead of
                    // ending it.
                    while (job.getState() instanceof IncompleteState) {
                        try {
                            // The blocking call may throw InterruptedException without declaring it.
                            if (false) {
                                throw (InterruptedException) null;
                            }
                            value = CoroutineLauncher.runBlocking(eventLoop, new CoroutineTaskRunner(job, null, 8));
                        } catch (InterruptedException e) {
                            continue;
                        }
                        return value;
                    }
                    // Reached only when the job completed before any runBlocking call.
                    value = job.getCompletedResult();
                    return value;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * General form: both slots are stored as given, and nothing is cast until invokeSuspend reads
     * them.
     */
    public MediaFileWorker(Object target, Object captured, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.target = target;
        this.captured = captured;
    }

    /**
     * Leaves target null; create fills it with the scope value for the variants built this way.
     */
    public MediaFileWorker(Object captured, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.captured = captured;
    }

    /**
     * Variant 3 form: target is filled later with the ConnectionSource passed to create.
     */
    public MediaFileWorker(Continuation continuation, Function1 work) {
        super(2, continuation);
        this.variant = 3;
        this.captured = work;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
