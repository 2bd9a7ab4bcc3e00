/*
 * Bundles many unrelated zero-argument jobs behind one Function0, picking the job from an int kind
 * and casting the payload to the type that case expects. Kind and payload are fixed at
 * construction, and each invoke runs only the selected case. The jobs include building a SQLite
 * open helper, compiling a statement, cancelling and rescheduling jobs, enqueueing a work
 * continuation inside a transaction, and a full bitmap decode that samples, scales, flips and
 * rotates the image. Any Throwable, checked exceptions and a ClassCastException from a wrong
 * payload among them, leaves invoke unchanged through sneakyThrow.
 */
package unnamed;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import coil.decode.ResourceMetadata;

import ai.brironex.MainActivity;
import ai.brironex.data.sync.NoteSyncService;
import ai.brironex.ui.bind.BindValueActivity;
import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.ui.main.MainHeaderFragment;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import androidx.work.impl.WorkDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask2 implements Function0 {
    /**
     * Kinds 0 through 17 each have their own case, and any other value reaches the default case,
     * which casts the payload to WorkRuntime.
     */
    public final int kind;
    public final Object payload;

    public DispatchTask2(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final Object invoke() {
        // One try wraps every case, so a failure in any job reaches the same catch and is rethrown
        // as is.
        try {
            Object obj;
            switch (this.kind) {
                case 11:
                    obj = this.payload;
                    return NativeBridge.createChatHubService((NativeBridge) obj);
                case 9:
                    obj = this.payload;
                    return MainActivity.invokeHeaderAction((MainHeaderFragment) obj);
                case 10:
                    obj = this.payload;
                    return MainActivity.dismissDialog((DialogHolder) obj);
                case 7: {
                    // Mode ordinals 0 to 3 come back as the same boxed Integer; any other ordinal
                    // reaches Logger3.fail(), and null is returned if that call returns.
                    int ordinal = ((ModeProvider) this.payload).mode().ordinal();
                    if (ordinal == 0) {
                        return 0;
                    }
                    if (ordinal == 1) {
                        return 1;
                    }
                    if (ordinal == 2) {
                        return 2;
                    }
                    if (ordinal == 3) {
                        return 3;
                    }
                    Logger3.fail();
                    return null;
                }
                case 4:
                    obj = this.payload;
                    ((androidx.fragment.app.m) obj).reportFullyDrawn();
                    return null;
                case 16: {
                    WorkNameQuery query = (WorkNameQuery) this.payload;
                    String sql = query.name();
                    ServiceSession session = query.session;
                    // Both assertions run before the database is opened, so a call from the wrong
                    // thread or a suspending transaction fails before any statement is compiled.
                    session.assertNotMainThread();
                    session.assertNotSuspendingTransaction();
                    return session.openHelper().writableDatabase().compileStatement(sql);
                }
                case 5:
                    // ":memory:" is SQLite's name for an in-memory database that has no file
                    // behind it.
                    return ((RatingBarHelper) this.payload).openDatabase(":memory:");
                case 8: {
                    ServiceSession session = ((SessionHolder) this.payload).session;
                    // Returns true unless the session is active and not stopped, so an inactive or
                    // stopped session both give true.
                    return session.isActive() && !session.isStopped() ? false : true;
                }
                case 6: {
                    DatabaseConfig config = (DatabaseConfig) this.payload;
                    String name = config.name;
                    SQLiteOpenHelper helper;
                    // The no-backup directory is used only when there is a name and the config
                    // asks for it; otherwise config.name is passed unchanged, and a null name
                    // there gives SQLiteOpenHelper an in-memory database.
                    if (name != null && config.useNoBackupDirectory) {
                        Context context = config.context;
                        File noBackupFilesDir = context.getNoBackupFilesDir();
                        File file = new File(Objects.requireNonNull(noBackupFilesDir), name);
                        helper = new OpenHelper(config.context, file.getAbsolutePath(), new DbRefHolder(9, (byte) 0),
                                config.callback, config.allowDataLossOnRecovery);
                    } else {
                        helper = new OpenHelper(config.context, config.name, new DbRefHolder(9, (byte) 0),
                                config.callback, config.allowDataLossOnRecovery);
                    }
                    // Write-ahead logging is set on the helper before it is returned, so the
                    // setting is in place before the database is opened.
                    helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled);
                    return helper;
                }
                case 12: {
                    NoteRepository repository = (NoteRepository) this.payload;
                    return NoteStyles.DEFAULT.forContext(repository.context);
                }
                case 3:
                    obj = this.payload;
                    return ((Iterable) obj).iterator();
                case 17: {
                    ContinuationTask task = (ContinuationTask) this.payload;
                    String tag = EnqueueHelper.TAG;
                    WorkRuntime runtime = task.workManager;
                    WorkDatabase database = runtime.database;
                    HashSet set = new HashSet<>();
                    set.addAll(task.ids);
                    HashSet prerequisites = ContinuationTask.prerequisitesFor(task);
                    // The continuation has a cycle when one of its own ids is also a prerequisite
                    boolean hasCycles = true;
                    // The loop stops at the first own id that is also a prerequisite, leaving
                    // hasCycles true. For example ids {a, b} with prerequisites {b} stop at b and
                    // fail, while prerequisites {c} exhaust the iterator and clear the flag.
                    Iterator iterator = set.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            set.removeAll(task.ids);
                            hasCycles = false;
                            break;
                        }
                    } while (!prerequisites.contains((String) iterator.next()));
                    if (!hasCycles) {
                        WorkConfig configuration = runtime.configuration;
                        // The limit check and the enqueue share one transaction, so an exception
                        // from either leaves the database without the new work.
                        database.beginTransaction();
                        boolean needsScheduling;
                        // endTransaction() runs whether or not the checks or the enqueue throw. setTransactionSuccessful() is reached
                        // only when both succeed.
                        try {
                            RuntimeChecks.checkWorkLimits(database, configuration, task);
                            needsScheduling = EnqueueHelper.enqueue(task);
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                        // Schedulers are called only after the transaction has ended, and only
                        // when enqueue reported that scheduling is needed.
                        if (needsScheduling) {
                            WorkScheduling.schedule(configuration, database, runtime.schedulers);
                        }
                        return Unit.INSTANCE;
                    }
                    // A cycle skips the transaction entirely and reports the task through
                    // Logger3.failWith; null is returned if that call returns.
                    Logger3.failWith(task, "WorkContinuation has cycles (", ")");
                    return null;
                }
                case 1:
                    obj = this.payload;
                    return BindValueActivity.createBindValue((BindValueActivity) obj);
                case 14: {
                    AtomicBoolean flag = (AtomicBoolean) this.payload;
                    // True when the flag is set or the current thread has been interrupted, so
                    // either one stops the caller.
                    return (flag.get() || Thread.currentThread().isInterrupted());
                }
                case 15:
                    // Kind 15 hands the payload back untouched.
                    return this.payload;
                case 2: {
                    DecodeRequest request = (DecodeRequest) this.payload;
                    // Pass one decodes only the bounds from a peek of buffered, which fills
                    // outWidth, outHeight, outMimeType and, on API 26+, outConfig; buffered itself
                    // is read by the full decode below.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    ImageOptions imageOptions = request.options;
                    DecodeSource source = request.source;
                    ByteSource byteSource = source.byteSource();
                    ErrorCapture errorCapture = new ErrorCapture(byteSource);
                    BufferedInput buffered = new BufferedInput(errorCapture);
                    options.inJustDecodeBounds = true;
                    BufferedInput peekSource = buffered.peek();
                    BitmapFactory.decodeStream(new SourceInputStream(peekSource), null, options);
                    // Any error recorded by errorCapture during the bounds pass is rethrown here
                    // before the real decode is set up.
                    Exception boundsError = (Exception) errorCapture.error;
                    if (boundsError != null) {
                        throw boundsError;
                    }
                    options.inJustDecodeBounds = false;
                    Paint paint = BitmapPaints.paint;
                    String outMimeType = options.outMimeType;
                    ExifPolicy policy = request.mode;
                    Set supportedMimeTypes = ExifUtils.SUPPORTED_MIME_TYPES;
                    // Policy ordinal 0 skips EXIF and uses the default orientation; 1 reads EXIF
                    // only for a MIME type in SUPPORTED_MIME_TYPES; 2 always reads it; any other
                    // ordinal reaches Logger3.fail() and null is returned if that returns.
                    int policyOrdinal = policy.ordinal();
                    ExifOrientation exifOrientation;
                    exif: {
                        if (policyOrdinal != 0) {
                            if (policyOrdinal != 1) {
                                if (policyOrdinal != 2) {
                                    Logger3.fail();
                                    return null;
                                }
                            } else if (outMimeType == null || !ExifUtils.SUPPORTED_MIME_TYPES.contains(outMimeType)) {
                                exifOrientation = ExifOrientation.DEFAULT;
                                break exif;
                            }
                            boolean verbose = ExifData.verbose;
                            BufferedInput exifSource = buffered.peek();
                            SourceInputStream exifInput = new SourceInputStream(exifSource);
                            ExifStream exifStream = new ExifStream(exifInput);
                            ExifData exifData = new ExifData(exifStream);
                            int orientationTag = exifData.getIntAttribute(1, "Orientation");
                            // Orientation values 2, 4, 5 and 7 are the mirrored ones. The switch
                            // below adds the rotation, so 7 gives a flipped image turned 90
                            // degrees and 3 gives 180 degrees without a flip.
                            boolean isFlipped = orientationTag == 2 || orientationTag == 7 || orientationTag == 4
                                    || orientationTag == 5;
                            int degrees;
                            switch (exifData.getIntAttribute(1, "Orientation")) {
                                case 3:
                                case 4:
                                    degrees = 180;
                                    break;
                                case 5:
                                case 8:
                                    degrees = 270;
                                    break;
                                case 6:
                                case 7:
                                    degrees = 90;
                                    break;
                                default:
                                    degrees = 0;
                                    break;
                            }
                            exifOrientation = new ExifOrientation(isFlipped, degrees);
                        } else {
                            exifOrientation = ExifOrientation.DEFAULT;
                        }
                    }
                    int rotation = exifOrientation.rotation;
                    boolean flipped = exifOrientation.flipped;
                    // The EXIF pass also reads through errorCapture, so a failure there stops the
                    // decode here.
                    Exception exifError = (Exception) errorCapture.error;
                    if (exifError != null) {
                        throw exifError;
                    }
                    options.inMutable = false;
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 26) {
                        ColorSpace colorSpace = imageOptions.colorSpace;
                        if (colorSpace != null) {
                            ColorSpaceHelper.setColorSpace(options, colorSpace);
                        }
                    }
                    boolean premultiplied = imageOptions.premultiplied;
                    Context context = imageOptions.context;
                    CropScale cropSize = imageOptions.cropScale;
                    options.inPremultiplied = premultiplied;
                    Bitmap.Config config = imageOptions.config;
                    // When the image will be flipped or rotated it is redrawn onto a new Bitmap
                    // through a Canvas, so a null config or one that DirectoryChecker.isHardware
                    // accepts is replaced with ARGB_8888.
                    if ((flipped || rotation > 0) && (config == null || DirectoryChecker.isHardware(config))) {
                        config = Bitmap.Config.ARGB_8888;
                    }
                    // RGB_565 is chosen only for JPEG, which carries no alpha, and only when the
                    // config is already ARGB_8888.
                    if (imageOptions.preferRgb565 && config == Bitmap.Config.ARGB_8888
                            && DirectoryChecker.equal(options.outMimeType, "image/jpeg")) {
                        config = Bitmap.Config.RGB_565;
                    }
                    // On API 26+ a source that reported RGBA_F16 in the bounds pass keeps that
                    // format unless the request is for HARDWARE; otherwise the chosen config is
                    // used.
                    options.inPreferredConfig = sdkInt >= 26 && options.outConfig == Bitmap.Config.RGBA_F16
                            && config != Bitmap.Config.HARDWARE ? Bitmap.Config.RGBA_F16 : config;
                    ImageMetadata metadata = source.metadata();
                    // A resource image with the default crop is not sampled; BitmapFactory scales
                    // it from the resource density to the display's densityDpi.
                    if (metadata instanceof ResourceMetadata && DirectoryChecker.equal(cropSize, CropScale.DEFAULT)) {
                        options.inSampleSize = 1;
                        options.inScaled = true;
                        options.inDensity = ((ResourceMetadata) metadata).density;
                        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                    } else {
                        int outWidth = options.outWidth;
                        if (outWidth > 0) {
                            int outHeight = options.outHeight;
                            if (outHeight > 0) {
                                // For 90 and 270 degrees width and height are swapped, so sizes
                                // are compared against the image as it will appear after rotation.
                                int width = rotation != 90 && rotation != 270 ? outWidth : outHeight;
                                int height = rotation != 90 && rotation != 270 ? outHeight : outWidth;
                                ScaleFit scaleType = imageOptions.fit;
                                int dstWidthScaled = DirectoryChecker.equal(cropSize, CropScale.DEFAULT)
                                        ? width : ImageUtilsKt.scaleDimension(cropSize.width, scaleType);
                                int dstHeightScaled = DirectoryChecker.equal(cropSize, CropScale.DEFAULT)
                                        ? height : ImageUtilsKt.scaleDimension(cropSize.height, scaleType);
                                // Example: a 4000x3000 source with a 1000x1000 target gives
                                // highestOneBit(4)=4 and highestOneBit(3)=2. Ordinal 0 takes the
                                // smaller, 2, and ordinal 1 takes the larger, 4, so inSampleSize
                                // is always a power of two.
                                int sampleSizeByWidth = Integer.highestOneBit(width / dstWidthScaled);
                                int sampleSizeByHeight = Integer.highestOneBit(height / dstHeightScaled);
                                int ordinal = scaleType.ordinal();
                                int sampleSize;
                                if (ordinal == 0) {
                                    sampleSize = Math.min(sampleSizeByWidth, sampleSizeByHeight);
                                } else {
                                    if (ordinal != 1) {
                                        Logger3.fail();
                                        return null;
                                    }
                                    sampleSize = Math.max(sampleSizeByWidth, sampleSizeByHeight);
                                }
                                // A target larger than the source makes the quotient 0, and
                                // highestOneBit(0) is 0, so the size is raised to 1.
                                if (sampleSize < 1) {
                                    sampleSize = 1;
                                }
                                options.inSampleSize = sampleSize;
                                // The remaining scale is measured against the already sampled
                                // size. Continuing the example with sample size 2: scaleX =
                                // 1000/2000 = 0.5 and scaleY = 1000/1500 ≈ 0.667, so ordinal 0
                                // takes 0.667 and ordinal 1 takes 0.5.
                                double scaleX = ((double) dstWidthScaled) / (((double) width) / ((double) sampleSize));
                                double scaleY = ((double) dstHeightScaled) / (((double) height) / ((double) sampleSize));
                                ordinal = scaleType.ordinal();
                                double scale;
                                if (ordinal == 0) {
                                    scale = Math.max(scaleX, scaleY);
                                } else {
                                    if (ordinal != 1) {
                                        Logger3.fail();
                                        return null;
                                    }
                                    scale = Math.min(scaleX, scaleY);
                                }
                                // With noUpscale set the scale is capped at 1, so the image is
                                // never enlarged beyond its sampled size.
                                if (imageOptions.noUpscale && scale > 1.0d) {
                                    scale = 1.0d;
                                }
                                boolean unscaled = scale == 1.0d;
                                options.inScaled = !unscaled;
                                if (!unscaled) {
                                    if (scale > 1.0d) {
                                        // The scale is passed to BitmapFactory as the ratio
                                        // inTargetDensity / inDensity, with Integer.MAX_VALUE on
                                        // one side so the other side can hold the fraction; a
                                        // scale of 0.5 gives a target density near half of
                                        // Integer.MAX_VALUE.
                                        options.inDensity = RuntimeChecks.toInt(((double) Integer.MAX_VALUE) / scale);
                                        options.inTargetDensity = Integer.MAX_VALUE;
                                    } else {
                                        options.inDensity = Integer.MAX_VALUE;
                                        options.inTargetDensity = RuntimeChecks.toInt(((double) Integer.MAX_VALUE) * scale);
                                    }
                                }
                            } else {
                                // A non-positive width or height from the bounds pass means no
                                // sampling or scaling is applied.
                                options.inSampleSize = 1;
                                options.inScaled = false;
                            }
                        } else {
                            options.inSampleSize = 1;
                            options.inScaled = false;
                        }
                    }
                    Bitmap bitmap;
                    try {
                        // If decoding throws, buffered is closed with the failure attached as the
                        // cause before the same Throwable propagates; on success it is closed
                        // right after.
                        bitmap = BitmapFactory.decodeStream(new SourceInputStream(buffered), null, options);
                    } catch (Throwable decodeFailure) {
                        try {
                            throw decodeFailure;
                        } finally {
                            StreamUtils.closeSuppressed(buffered, decodeFailure);
                        }
                    }
                    buffered.close();
                    // The last errorCapture check also covers the full decode, so a read error is
                    // reported even when BitmapFactory produced something.
                    Exception decodeError = (Exception) errorCapture.error;
                    if (decodeError != null) {
                        throw decodeError;
                    }
                    Object result;
                    if (bitmap != null) {
                        // The bitmap's density is set to the display's densityDpi so the drawable
                        // is not rescaled again when drawn.
                        bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
                        if (flipped || rotation > 0) {
                            // The flip and rotation pivot on the bitmap's centre. Example:
                            // rotating 400x300 by 90 degrees around (200,150) maps the bounds to
                            // left 50, top -50, so the image is shifted by (-50, 50) into a new
                            // 300x400 bitmap.
                            Matrix matrix = new Matrix();
                            float xPivot = ((float) bitmap.getWidth()) / 2.0f;
                            float yPivot = ((float) bitmap.getHeight()) / 2.0f;
                            if (flipped) {
                                matrix.postScale(-1.0f, 1.0f, xPivot, yPivot);
                            }
                            if (rotation > 0) {
                                matrix.postRotate((float) rotation, xPivot, yPivot);
                            }
                            RectF rectF = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
                            matrix.mapRect(rectF);
                            if (rectF.left != 0.0f || rectF.top != 0.0f) {
                                matrix.postTranslate(-rectF.left, -rectF.top);
                            }
                            Bitmap transformed;
                            // Only 90 and 270 degrees swap the output size; 180 degrees or a flip
                            // alone keep the original width and height.
                            if (rotation != 90 && rotation != 270) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                Bitmap.Config bitmapConfig = bitmap.getConfig();
                                transformed = Bitmap.createBitmap(width, height,
                                        bitmapConfig == null ? Bitmap.Config.ARGB_8888 : bitmapConfig);
                            } else {
                                int height = bitmap.getHeight();
                                int width = bitmap.getWidth();
                                Bitmap.Config bitmapConfig = bitmap.getConfig();
                                transformed = Bitmap.createBitmap(height, width,
                                        bitmapConfig == null ? Bitmap.Config.ARGB_8888 : bitmapConfig);
                            }
                            // The source bitmap is recycled once it has been drawn into the new
                            // one, and the new bitmap replaces it from here on.
                            new Canvas(transformed).drawBitmap(bitmap, matrix, paint);
                            bitmap.recycle();
                            bitmap = transformed;
                        }
                        Resources resources = context.getResources();
                        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                        // isSampled is true when the image was subsampled or density-scaled, i.e.
                        // not decoded at its full resolution.
                        boolean isSampled = options.inSampleSize > 1 || options.inScaled;
                        result = new DecodedImage(drawable, isSampled);
                    } else {
                        // A null bitmap with no recorded stream error is logged and yields a null
                        // result instead of an exception.
                        Logger3.warn("BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the input source (e.g. network, disk, or memory) as it's not encoded as a valid image format.");
                        result = null;
                    }
                    return result;
                }
                case 0:
                    obj = this.payload;
                    return new ArrayIterator((Object[]) obj);
                case 13:
                    return NoteSyncService.runPendingSync((NoteSyncService) this.payload);
                // Resets scheduling: on API 34+ DefaultJobSchedulers.cancelAll runs first, then
                // each job from JobSchedulerHelper.pendingJobs is cancelled, the scheduled state
                // in the work specs is reset, and everything is scheduled again.
                default: {
                    WorkRuntime runtime = (WorkRuntime) this.payload;
                    WorkDatabase database = runtime.database;
                    Context context = runtime.context;
                    String tag = JobSchedulerHelper.TAG;
                    if (Build.VERSION.SDK_INT >= 34) {
                        DefaultJobSchedulers.from(context).cancelAll();
                    }
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                    ArrayList pendingJobs = JobSchedulerHelper.pendingJobs(context, jobScheduler);
                    // A null or empty list from pendingJobs skips the per-job cancel loop, and
                    // scheduled state is still reset.
                    if (pendingJobs != null && !pendingJobs.isEmpty()) {
                        for (JobInfo info : (ArrayList<JobInfo>) pendingJobs) {
                            JobSchedulerHelper.cancelJob(jobScheduler, info.getId());
                        }
                    }
                    database.workSpecDao().resetScheduledState();
                    WorkScheduling.schedule(runtime.configuration, database, runtime.schedulers);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler that invoke
            // ends here.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast to T is unchecked and does nothing at run time, and the
        // original Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
