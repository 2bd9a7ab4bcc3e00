/*
 * Bundles thirty unrelated small coroutine tasks into one lambda class, where caseIndex picks the
 * task and L$0 and payload hold up to two captured values. A caller builds an instance and calls
 * invoke, which always goes through create to get a fresh copy with the same caseIndex and
 * captures, then runs invokeSuspend with Unit. For tasks that take a receiver (cases 0, 2, 6, 7, 9
 * and 28), create stores the invoke argument into L$0, so those blocks read their scope or
 * snapshot from L$0 and their captured object from payload. None of the blocks suspends: each
 * branch of invokeSuspend runs to the end in one call and returns a value, Unit or null. The work
 * ranges from file writes, deletes and copies, through photo timestamp lookup, image conversion
 * and preference saving, to socket accept loops, raw stream I/O and launching child coroutines.
 */
package unnamed;
import kotlinx.coroutines.CoroutineDispatcher;
import androidx.lifecycle.Lifecycle;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import ai.brironex.MainActivity;
import ai.brironex.service.RecordingService;
import ai.brironex.ui.editor.NativeBridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;
import androidx.pdf.view.annotation.AnnotationToolbarView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.attribute.FileAttribute;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

// Shared suspend-lambda body; caseIndex selects which block runs.
public final class MultiSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * First captured value; it is mutable because create overwrites it with the receiver (a scope
     * or snapshot) for the receiver-taking cases, and it is null until then for instances built by
     * the two- and three-argument constructors.
     */
    public Object L$0;
    /**
     * Chooses the branch in create, invoke and invokeSuspend alike; values 0 to 28 have explicit
     * cases and any other value falls to the default branch, which create rebuilds with index 29.
     */
    public final int caseIndex;
    /**
     * Second captured value, never reassigned after construction; its runtime type depends on
     * caseIndex and is cast accordingly in each branch.
     */
    public final Object payload;

    /**
     * General constructor: obj becomes L$0 and obj2 becomes payload; the arity 2 given to the
     * superclass matches the two-argument invoke.
     */
    public MultiSuspendLambda(Object obj, Object obj2, Continuation continuation, int caseIndex) {
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.L$0 = obj;
        this.payload = obj2;
    }

    /**
     * Builds the instance that actually runs, keeping caseIndex and re-binding captures; for
     * receiver cases obj is the invoke receiver and is written to L$0 after construction, while
     * for the other cases obj is ignored and L$0 is copied from this instance.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int i = this.caseIndex;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                // Uses the three-argument constructor, so L$0 starts null and only the assignment
                // on the next line gives the block its scope.
                MultiSuspendLambda multiSuspendLambda = new MultiSuspendLambda((AnnotationToolbarView) obj2, continuation, 0);
                multiSuspendLambda.L$0 = obj;
                return multiSuspendLambda;
            case 1:
                return new MultiSuspendLambda((RecordingController) this.L$0, (StopCallback) obj2, continuation, 1);
            case 2:
                // The two-argument constructor hardcodes caseIndex 2, which is why no index is
                // passed here.
                MultiSuspendLambda multiSuspendLambda2 = new MultiSuspendLambda((Function1) obj2, continuation);
                multiSuspendLambda2.L$0 = obj;
                return multiSuspendLambda2;
            case 3:
                return new MultiSuspendLambda((Context) this.L$0, (String) obj2, continuation, 3);
            case 4:
                return new MultiSuspendLambda((File) this.L$0, (String) obj2, continuation, 4);
            case 5:
                return new MultiSuspendLambda((Context) this.L$0, (Uri) obj2, continuation, 5);
            case 6:
                MultiSuspendLambda multiSuspendLambda3 = new MultiSuspendLambda((Function0) obj2, continuation, 6);
                multiSuspendLambda3.L$0 = obj;
                return multiSuspendLambda3;
            case 7:
                MultiSuspendLambda multiSuspendLambda4 = new MultiSuspendLambda((LifecycleObserverTask) obj2, continuation, 7);
                multiSuspendLambda4.L$0 = obj;
                return multiSuspendLambda4;
            case 8:
                return new MultiSuspendLambda((MainActivity) this.L$0, (Uri) obj2, continuation, 8);
            case 9:
                MultiSuspendLambda multiSuspendLambda5 = new MultiSuspendLambda((MainActivity) obj2, continuation, 9);
                multiSuspendLambda5.L$0 = obj;
                return multiSuspendLambda5;
            case 10:
                return new MultiSuspendLambda((AudioTrackHolder) this.L$0, (RecordingRecoveryOutcome) obj2, continuation, 10);
            case 11:
                return new MultiSuspendLambda((File) this.L$0, (byte[]) obj2, continuation, 11);
            case 12:
                return new MultiSuspendLambda((NativeBridge) this.L$0, (String) obj2, continuation, 12);
            case 13:
                return new MultiSuspendLambda((NativeBridge) this.L$0, (ScriptRequest) obj2, continuation, 13);
            case 14:
                return new MultiSuspendLambda((NativeBridge) this.L$0, (File) obj2, continuation, 14);
            case 15:
                return new MultiSuspendLambda((WordPreviewFiles) this.L$0, (NoteKey) obj2, continuation, 15);
            case 16:
                return new MultiSuspendLambda((FileRenderer) this.L$0, (Exception) obj2, continuation, 16);
            case 17:
                return new MultiSuspendLambda((FileRenderer) this.L$0, (ParcelFileDescriptor) obj2, continuation, 17);
            case 18:
                return new MultiSuspendLambda((ImageData) this.L$0, (ImagePickerDialog) obj2, continuation, 18);
            case 19:
                return new MultiSuspendLambda((Function1) this.L$0, (ExportResult) obj2, continuation, 19);
            case 20:
                return new MultiSuspendLambda((RecordingContext) this.L$0, (RecordingResult) obj2, continuation, 20);
            case 21:
                return new MultiSuspendLambda((RemoteConnection) this.L$0, (MainActivity) obj2, continuation, 21);
            case 22:
                // The marker constructor stores its first argument as payload and its second as
                // L$0, so passing (payload, L$0) keeps each value in the same field as before.
                return new MultiSuspendLambda((RemoteConnection) obj2, this.L$0, continuation, 22, false);
            case 23:
                // Same swap as case 22: the manager stays in payload and the lookup key stays in
                // L$0.
                return new MultiSuspendLambda((DeviceLinkManager) obj2, this.L$0, continuation, 23, false);
            case 24:
                return new MultiSuspendLambda((RemoteDesktopManager) this.L$0, (ExpiryTimer) obj2, continuation, 24);
            case 25:
                return new MultiSuspendLambda((TunnelServer) this.L$0, (ServerSocket) obj2, continuation, 25);
            case 26:
                return new MultiSuspendLambda((InputStream) this.L$0, (byte[]) obj2, continuation, 26);
            case 27:
                return new MultiSuspendLambda((OutputStream) this.L$0, (byte[]) obj2, continuation, 27);
            case 28:
                MultiSuspendLambda multiSuspendLambda6 = new MultiSuspendLambda((Function2) obj2, continuation, 28);
                multiSuspendLambda6.L$0 = obj;
                return multiSuspendLambda6;
            default:
                // Every index above 28 lands here and the copy is created with index 29, which
                // invokeSuspend also routes to its default branch.
                return new MultiSuspendLambda((Function0) this.L$0, (CancellableContinuationImpl) obj2, continuation, 29);
        }
    }

    /**
     * Always delegates to create and then invokeSuspend with Unit as the resume value; branches
     * that produce a meaningful value return it, while the others discard the block's result and
     * return Unit regardless of what it was.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.caseIndex;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 1:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 2:
                // Case 2 is the only one whose receiver is a TableSnapshot rather than a
                // CoroutineScope.
                return ((MultiSuspendLambda) create((TableSnapshot) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 3:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 4:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 5:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 6:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 7:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 8:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 9:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 10:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 11:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 12:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 13:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 14:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 15:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 16:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 17:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 18:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 19:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 20:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 21:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 22:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 23:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 24:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 25:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 26:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 27:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 28:
                return ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            default:
                ((MultiSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
        }
    }

    /**
     * Each branch checks the resume value with throwOnFailure before doing any work, then runs its
     * task to completion; the outer catch routes every Throwable, checked ones included, through
     * rethrow so they escape unchanged.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            int i = this.caseIndex;
            // Stays null; cases 21 and 22 return it when the connection is closed, so callers see
            // null instead of Unit in that case.
            Object obj2 = null;
            switch (i) {
                case 0:
                    ResultUtils.throwOnFailure(obj);
                    CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
                    CallbackInfo callbackInfo = new CallbackInfo(0);
                    AnnotationToolbarView annotationToolbarView = (AnnotationToolbarView) this.payload;
                    // Starts two child coroutines in the same scope, one with a fresh CallbackInfo
                    // and one without; they run independently, and the block returns whatever the
                    // second launch returns without waiting for either child.
                    CoroutineLauncher.launch(coroutineScope, null, null, new ToolbarStateTask(annotationToolbarView, callbackInfo, null, 0), 3);
                    return CoroutineLauncher.launch(coroutineScope, null, null, new SuspendBlockTask(annotationToolbarView, null, 0), 3);
                case 1:
                    ResultUtils.throwOnFailure(obj);
                    // The error callback is optional: when it is null the stop failure is not
                    // reported, but the StopCallback is still invoked with null afterwards.
                    ChannelConfig channelConfig = ((RecordingController) this.L$0).errorCallback;
                    if (channelConfig != null) {
                        channelConfig.invoke(RecordingErrorCode.STOP_FAILED);
                    }
                    ((StopCallback) this.payload).invoke(null);
                    return Unit.INSTANCE;
                case 2:
                    ResultUtils.throwOnFailure(obj);
                    TableSnapshot tableSnapshot = (TableSnapshot) this.L$0;
                    // Calling getClass on a null reference throws NullPointerException, so a null
                    // snapshot fails here before the cast.
                    tableSnapshot.getClass();
                    Database database = ((ValueProvider) tableSnapshot).getSource();
                    // The function's return value becomes the block's result and is passed back
                    // through invoke.
                    return ((Function1) this.payload).invoke(database);
                case 3:
                    ResultUtils.throwOnFailure(obj);
                    boolean deleted = false;
                    try {
                        // The "notes" folder under the app files directory is created on demand;
                        // the mkdirs result is not checked, and a missing folder simply makes the
                        // file look absent.
                        File file = new File(((Context) this.L$0).getFilesDir(), "notes");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File file2 = new File(file, (String) this.payload);
                        // A file that does not exist counts as deleted, so the result is true both
                        // after a successful delete and when there was nothing to delete; it stays
                        // false only if deleteFile reports failure or an exception is thrown and
                        // printed.
                        deleted = file2.exists() ? FileUtils.deleteFile(file2) : true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return deleted;
                case 4:
                    ResultUtils.throwOnFailure(obj);
                    try {
                        File file3 = (File) this.L$0;
                        Charset charset = StandardCharsets.UTF_8;
                        // FileOutputStream opened without an append flag truncates the file, so
                        // the string replaces any earlier content and is encoded as UTF-8.
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file3), charset);
                        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter, 8192);
                        String str = (String) this.payload;
                        try {
                            bufferedWriter.write(str);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                // On a write failure the writer is closed with the close error
                                // attached as suppressed, then the original error is rethrown to
                                // the outer catch, which prints it and passes it on to the
                                // caller.
                                kotlin.io.CloseableKt.closeFinally(bufferedWriter, th);
                                throw th2;
                            }
                        }
                        bufferedWriter.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        throw e2;
                    }
                    return Unit.INSTANCE;
                case 5:
                    Context context = (Context) this.L$0;
                    Uri uri = (Uri) this.payload;
                    ResultUtils.throwOnFailure(obj);
                    try {
                        // Tries three sources in order (EXIF tags, the MediaStore datetaken
                        // column, then the current clock), and each stage that fails or yields
                        // nothing falls through to the next.
                        InputStream openInputStream = context.getContentResolver().openInputStream(uri);
                        if (openInputStream != null) {
                            Long exifTime = null;
                            try {
                                ExifReader exifReader = new ExifReader(openInputStream);
                                String tag = exifReader.getTag("DateTimeOriginal");
                                // DateTimeOriginal is preferred; DateTime is used only when the
                                // original tag is missing.
                                if (tag == null) {
                                    tag = exifReader.getTag("DateTime");
                                }
                                if (tag != null && tag.length() != 0) {
                                    // The tag must match the pattern yyyy:MM:dd HH:mm:ss exactly
                                    // as written; it is parsed in the device's default time zone,
                                    // and a string that does not fit throws ParseException, which
                                    // the outer catch logs before falling through to MediaStore.
                                    Date parse = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(tag);
                                    if (parse != null) {
                                        exifTime = new Long(parse.getTime());
                                    }
                                }
                            } catch (Throwable th3) {
                                try {
                                    throw th3;
                                } catch (Throwable th4) {
                                    kotlin.io.CloseableKt.closeFinally(openInputStream, th3);
                                    throw th4;
                                }
                            }
                            // Reached only when the EXIF block finished without throwing; an EXIF
                            // time is returned only after the stream is closed.
                            openInputStream.close();
                            if (exifTime != null) {
                                return exifTime;
                            }
                        }
                    } catch (Exception e3) {
                        AppLogger.logger.warn(e3, "Failed to read EXIF from uri: " + uri);
                    }
                    try {
                        // A null cursor, an empty result or a missing column means no value from
                        // MediaStore; getColumnIndexOrThrow throws for a missing column, which is
                        // logged by the catch below.
                        Cursor query = context.getContentResolver().query((Uri) this.payload, new String[]{"datetaken"}, null, null, null);
                        if (query != null) {
                            Long dateTaken = null;
                            try {
                                if (query.moveToFirst()) {
                                    long j = query.getLong(query.getColumnIndexOrThrow("datetaken"));
                                    // Zero or negative values are treated as absent, so such rows
                                    // fall through to the current time.
                                    if (j > 0) {
                                        dateTaken = new Long(j);
                                    }
                                }
                            } catch (Throwable th5) {
                                try {
                                    throw th5;
                                } catch (Throwable th6) {
                                    kotlin.io.CloseableKt.closeFinally(query, th5);
                                    throw th6;
                                }
                            }
                            query.close();
                            if (dateTaken != null) {
                                return dateTaken;
                            }
                        }
                    } catch (Exception e4) {
                        AppLogger.logger.warn(e4, "Failed to read DATE_TAKEN from MediaStore: " + uri);
                    }
                    // Final fallback, so this case never returns null: it always yields epoch
                    // milliseconds.
                    return new Long(System.currentTimeMillis());
                case 6:
                    ResultUtils.throwOnFailure(obj);
                    CoroutineContext coroutineContext = ((CoroutineScope) this.L$0).getCoroutineContext();
                    Function0 function0 = (Function0) this.payload;
                    try {
                        // Never runs; lets the InterruptedException handler below compile.
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        ResultCell resultCell = new ResultCell();
                        Job job = ActiveChecks.getJob(coroutineContext);
                        // Attaches a ResultCell to the current coroutine's Job so that job
                        // cancellation can be tracked while the blocking call runs; the returned
                        // handle is stored so dispose can release it in the finally block.
                        CancelHandleImpl attachJob = ActiveChecks.attachJob(job, true, resultCell);
                        resultCell.handle = attachJob;
                        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = ResultCell.UPDATER;
                        while (true) {
                            // State 0 is left at 0 by the compare-and-set and the loop retries if
                            // another thread changed it in between; states 2 and 3 also proceed;
                            // any other value throws through throwInvalidState.
                            int i4 = atomicIntegerFieldUpdater.get(resultCell);
                            if (i4 != 0) {
                                if (i4 != 2 && i4 != 3) {
                                    ResultCell.throwInvalidState(i4);
                                    throw null;
                                }
                            } else if (!atomicIntegerFieldUpdater.compareAndSet(resultCell, i4, 0)) {
                                continue;
                            }
                            try {
                                // The function runs on the calling thread, and dispose always runs
                                // afterwards, whether it returns or throws.
                                return function0.invoke();
                            } finally {
                                resultCell.dispose();
                            }
                        }
                    } catch (InterruptedException e5) {
                        // An interrupt during the blocking call is turned into a
                        // CancellationException whose cause is the InterruptedException.
                        throw new CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e5);
                    }
                case 7:
                    ResultUtils.throwOnFailure(obj);
                    CoroutineScope coroutineScope2 = (CoroutineScope) this.L$0;
                    LifecycleObserverTask lifecycleObserverTask = (LifecycleObserverTask) this.payload;
                    Lifecycle lifecycleSource = lifecycleObserverTask.source;
                    // Compares enum positions: any state at or beyond INITIALIZED registers the
                    // task as an observer; an earlier state cancels the scope's Job instead, if
                    // the context has one under that key.
                    if (lifecycleSource.getState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                        lifecycleSource.addObserver(lifecycleObserverTask);
                    } else {
                        Job job2 = (Job) coroutineScope2.getCoroutineContext().get(Job.Key);
                        if (job2 != null) {
                            job2.cancel(null);
                        }
                    }
                    return Unit.INSTANCE;
                case 8:
                    Context context2 = (MainActivity) this.L$0;
                    ResultUtils.throwOnFailure(obj);
                    try {
                        // A null stream returns null without logging; any exception during
                        // decoding or writing is logged and also yields null.
                        InputStream openInputStream2 = context2.getContentResolver().openInputStream((Uri) this.payload);
                        if (openInputStream2 == null) {
                            return null;
                        }
                        // The image must decode to a Bitmap through BitmapFactory; if it cannot,
                        // null is returned and no file is created.
                        Bitmap decodeStream = BitmapFactory.decodeStream(openInputStream2);
                        openInputStream2.close();
                        if (decodeStream == null) {
                            AppLogger.logger.warn("Failed to decode HEIC image");
                            return null;
                        }
                        File file4 = new File(context2.getCacheDir(), "heic_converted");
                        file4.mkdirs();
                        // The name includes the current millisecond time, so repeated conversions
                        // in the cache folder normally get distinct files rather than overwriting
                        // one another.
                        File file5 = new File(file4, "converted_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fileOutputStream = new FileOutputStream(file5);
                        try {
                            // Writes a JPEG at quality 95; recycle is called only after the stream
                            // is closed, since the bitmap's pixels are needed until compress
                            // finishes.
                            decodeStream.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                        } catch (Throwable th7) {
                            try {
                                throw th7;
                            } catch (Throwable th8) {
                                kotlin.io.CloseableKt.closeFinally(fileOutputStream, th7);
                                throw th8;
                            }
                        }
                        fileOutputStream.close();
                        decodeStream.recycle();
                        // Returns a content Uri for the new file using the authority formed from
                        // the package name plus ".fileprovider", which must match a FileProvider
                        // declared for the app.
                        return FileProvider.getUriForFile(context2, context2.getPackageName() + ".fileprovider", file5);
                    } catch (Exception e6) {
                        AppLogger.logger.error(e6, "HEIC to JPEG conversion failed");
                        return null;
                    }
                case 9:
                    CoroutineScope coroutineScope3 = (CoroutineScope) this.L$0;
                    ResultUtils.throwOnFailure(obj);
                    MainActivity mainActivity = (MainActivity) this.payload;
                    // Launches ten independent children for the activity (MainActivityLambda
                    // indices 4 through 12, then 3); all start in the same scope, and this block
                    // returns Unit immediately without waiting for any of them.
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 4), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 5), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 6), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 7), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 8), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 9), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 10), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 11), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 12), 3);
                    CoroutineLauncher.launch(coroutineScope3, null, null, new MainActivityLambda(mainActivity, null, 3), 3);
                    return Unit.INSTANCE;
                case 10:
                    ResultUtils.throwOnFailure(obj);
                    AudioTrackHolder audioTrackHolder = (AudioTrackHolder) this.L$0;
                    // Result is true only when the store has a record for the session and that
                    // record carries a non-null noteId; a missing record gives false.
                    MeetingRecord find = audioTrackHolder.store.find(((RecordingRecoveryOutcome) this.payload).sessionId);
                    return (find != null ? find.noteId : null) != null;
                case 11:
                    ResultUtils.throwOnFailure(obj);
                    File file6 = (File) this.L$0;
                    byte[] bArr = (byte[]) this.payload;
                    // Null check on the byte array, so a null array throws before the file is
                    // opened or truncated.
                    bArr.getClass();
                    FileOutputStream fileOutputStream2 = new FileOutputStream(file6);
                    try {
                        // Overwrites the file with the full array; unlike case 4, a failure here
                        // is not caught locally and propagates to the caller through rethrow.
                        fileOutputStream2.write(bArr);
                    } catch (Throwable th9) {
                        try {
                            throw th9;
                        } catch (Throwable th10) {
                            kotlin.io.CloseableKt.closeFinally(fileOutputStream2, th9);
                            throw th10;
                        }
                    }
                    fileOutputStream2.close();
                    return Unit.INSTANCE;
                case 12:
                    // The workspace card layout, through NoteEditorHost.workspaceCardLayout.
                    ResultUtils.throwOnFailure(obj);
                    return ((NativeBridge) this.L$0).getActivity().workspaceCardLayout((String) this.payload);
                case 13:
                    // The presentation script, as PresentationRenderTask reads it: the request is
                    // only null-checked and the bundled asset is returned as UTF-8 text.
                    ResultUtils.throwOnFailure(obj);
                    Objects.requireNonNull(this.payload);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(((NativeBridge) this.L$0).getActivity().getAssets().open("web/editor/mobile-presentation.js"), StandardCharsets.UTF_8))) {
                        return kotlin.io.TextStreamsKt.readText(reader);
                    }
                case 14:
                    // A draft copy under desktop-downloads, through NativeBridge.copyToDraft.
                    ResultUtils.throwOnFailure(obj);
                    return ((NativeBridge) this.L$0).copyToDraft((File) this.payload);
                case 15:
                    // The saved originals of a scope, through WordPreviewFiles.listFor.
                    ResultUtils.throwOnFailure(obj);
                    return ((WordPreviewFiles) this.L$0).listFor((NoteKey) this.payload);
                case 16:
                    ResultUtils.throwOnFailure(obj);
                    // The completed check keeps the renderer from being completed twice: a pipe
                    // failure after completion is neither logged nor reported.
                    if (!((FileRenderer) this.L$0).completed) {
                        AppLogger.logger.warn((Exception) this.payload, "Voice memo recognition audio pipe failed");
                        ((FileRenderer) this.L$0).complete(NoResult.INSTANCE);
                    }
                    return Unit.INSTANCE;
                case 17:
                    // The flag is set before close, so it reads true even if closing the
                    // descriptor throws.
                    ResultUtils.throwOnFailure(obj);
                    ((FileRenderer) this.L$0).pipeClosed = true;
                    ((ParcelFileDescriptor) this.payload).close();
                    return Unit.INSTANCE;
                case 18:
                    ResultUtils.throwOnFailure(obj);
                    ImageData imageData = (ImageData) this.L$0;
                    // The file is removed from extraUris only when the delete succeeds; a failed
                    // delete leaves it listed.
                    if (imageData.file.delete()) {
                        ((ImagePickerDialog) this.payload).extraUris.remove(imageData.file);
                    }
                    return Unit.INSTANCE;
                case 19:
                    ResultUtils.throwOnFailure(obj);
                    ((Function1) this.L$0).invoke(((ExportResult) this.payload).value);
                    return Unit.INSTANCE;
                case 20:
                    ResultUtils.throwOnFailure(obj);
                    RecordingServiceCompanion recordingServiceCompanion = RecordingService.Companion;
                    // Stops the recording session identified by the result's sessionId, using the
                    // captured recording context.
                    RecordingServiceCompanion.stopSession((RecordingContext) this.L$0, ((RecordingResult) this.payload).sessionId);
                    return Unit.INSTANCE;
                case 21:
                    ResultUtils.throwOnFailure(obj);
                    RemoteConnection remoteConnection = (RemoteConnection) this.L$0;
                    // A closed connection logs a warning and returns null; otherwise the activity
                    // is queued in pendingIds and Unit is returned.
                    if (remoteConnection.closed) {
                        Logger2.warn("RemoteAccessClient is closed");
                    } else {
                        remoteConnection.pendingIds.add((MainActivity) this.payload);
                        return Unit.INSTANCE;
                    }
                    return obj2;
                case 22:
                    ResultUtils.throwOnFailure(obj);
                    RemoteConnection remoteConnection2 = (RemoteConnection) this.payload;
                    if (remoteConnection2.closed) {
                        Logger2.warn("RemoteAccessClient is closed");
                    } else {
                        // The subscriber is added before pingRemote is called, so the ping runs
                        // with the new subscription already registered.
                        remoteConnection2.subscriptions.add(this.L$0);
                        RemoteConnection.pingRemote(remoteConnection2);
                        return Unit.INSTANCE;
                    }
                    return obj2;
                case 23:
                    ResultUtils.throwOnFailure(obj);
                    DeviceLinkManager deviceLinkManager = (DeviceLinkManager) this.payload;
                    // The pending entry is looked up by the key in L$0; a missing entry or one
                    // already started is ignored.
                    ActivityEntry activityEntry = (ActivityEntry) deviceLinkManager.pendingRequests.get(this.L$0);
                    if (activityEntry != null && !activityEntry.started) {
                        // The started flag is set before the device and session checks, so each
                        // entry is handled at most once even when its callback ends up not being
                        // called.
                        activityEntry.started = true;
                        if (DeviceLinkManager.isCurrentDevice(deviceLinkManager, activityEntry)) {
                            LinkSession linkSession = deviceLinkManager.pairingHelper;
                            if (linkSession != null) {
                                // The callback receives the pairing session only when the entry
                                // belongs to the current device and a session exists.
                                activityEntry.callback.invoke(linkSession);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 24:
                    ResultUtils.throwOnFailure(obj);
                    ((RemoteDesktopManager) this.L$0).closeWithStatus(((ExpiryTimer) this.payload).key, "remote_connection_closed");
                    return Unit.INSTANCE;
                case 25:
                    ResultUtils.throwOnFailure(obj);
                    try {
                        // Accepts connections one at a time and hands each socket to
                        // handleConnection on this same thread until the server is marked closed;
                        // the closed flag is checked only between accepts.
                        while (!((TunnelServer) this.L$0).closed) {
                            TunnelServer.handleConnection((TunnelServer) this.L$0, ((ServerSocket) this.payload).accept());
                        }
                    } catch (IOException e8) {
                        // Closing a ServerSocket makes a blocked accept throw, so an IOException
                        // after shutdown is expected and not reported; one that happens while the
                        // server is still open is sent to the reporter as "tunnel_accept". Either
                        // way the loop ends.
                        if (!((TunnelServer) this.L$0).closed) {
                            ((TunnelServer) this.L$0).reporter.invoke("tunnel_accept", e8);
                        }
                    }
                    return Unit.INSTANCE;
                case 26:
                    ResultUtils.throwOnFailure(obj);
                    // A single read call: it may fill only part of the buffer and returns -1 at
                    // end of stream, and the count is returned boxed as an Integer.
                    return new Integer(((InputStream) this.L$0).read((byte[]) this.payload));
                case 27:
                    ResultUtils.throwOnFailure(obj);
                    OutputStream outputStream = (OutputStream) this.L$0;
                    // Writes the whole array and then flushes, so buffered streams pass the bytes
                    // on before the block returns.
                    outputStream.write((byte[]) this.payload);
                    outputStream.flush();
                    return Unit.INSTANCE;
                case 28:
                    ResultUtils.throwOnFailure(obj);
                    // The dispatcher is taken from the scope's context under the
                    // RecoveryDialogs.primary key; if that element is missing, the getClass null
                    // check throws NullPointerException.
                    Node node = (Node) ((CoroutineScope) this.L$0).getCoroutineContext().get(RecoveryDialogs.primary);
                    node.getClass();
                    CoroutineDispatcher dispatcher = (CoroutineDispatcher) node;
                    PendingResult createDeferred = ContentLoader.createDeferred();
                    // UNDISPATCHED starts the task in the calling thread right away, until its
                    // first suspension, before returning; the task is launched in the global scope
                    // holder, so it is not a child of this scope.
                    CoroutineLauncher.launchWith(GlobalScopeHolder.instance, dispatcher, CoroutineStart.UNDISPATCHED, new SuspendTask(createDeferred, (Function2) this.payload, null, 14));
                    while (!createDeferred.isCompleted()) {
                        try {
                            // Never runs; lets the InterruptedException handler below compile.
                            if (false) {
                                throw (InterruptedException) null;
                            }
                            // The first pass that is not interrupted returns the withContext
                            // result on the same dispatcher; an InterruptedException is swallowed
                            // and the loop retries while the deferred is still incomplete.
                            return CoroutineLauncher.runBlocking(dispatcher, new SuspendCollector(createDeferred, null, 1));
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // Reached only if the deferred is already complete before or between attempts;
                    // its stored result is returned directly.
                    return createDeferred.getResult();
                default:
                    CancellableContinuationImpl cancellableCont = (CancellableContinuationImpl) this.payload;
                    ResultUtils.throwOnFailure(obj);
                    try {
                        // The function runs inline; its result, or any Exception it throws wrapped
                        // in Failure, is passed to resumeWith only when the continuation's state
                        // is a CancelledMarker, and otherwise it is dropped.
                        Object result = ((Function0) this.L$0).invoke();
                        if (cancellableCont.getState() instanceof CancelledMarker) {
                            cancellableCont.resumeWith(result);
                        }
                    } catch (Exception e9) {
                        if (cancellableCont.getState() instanceof CancelledMarker) {
                            cancellableCont.resumeWith(new Failure(e9));
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable th13) {
            // Rethrows through a generic unchecked cast, so checked exceptions such as the
            // IOException from cases 11, 13 and 14 leave this method unchanged even though it
            // declares none.
            throw rethrow(th13);
        }
    }

    /**
     * Dedicated to case 2: caseIndex is fixed at 2 and L$0 stays null until create stores the
     * snapshot receiver.
     */
    public MultiSuspendLambda(Function1 function, Continuation completion) {
        super(2, completion);
        this.caseIndex = 2;
        this.payload = function;
    }

    /**
     * The boolean only selects this overload; the assignment order is reversed from the general
     * constructor, with obj going to payload and obj2 going to L$0.
     */
    public MultiSuspendLambda(Object obj, Object obj2, Continuation continuation, int caseIndex, boolean marker) {
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.payload = obj;
        this.L$0 = obj2;
    }

    /**
     * Sets only payload; used by the receiver-taking cases, whose L$0 is filled in by create right
     * after construction.
     */
    public MultiSuspendLambda(Object obj, Continuation continuation, int i) {
        super(2, continuation);
        this.caseIndex = i;
        this.payload = obj;
    }

    /**
     * The declared RuntimeException return type lets callers write "throw rethrow(t)", which
     * satisfies the compiler, while the method itself always throws the given Throwable and never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
