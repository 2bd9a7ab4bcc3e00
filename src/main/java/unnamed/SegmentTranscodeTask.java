/*
 * A single suspend lambda that runs one of four jobs, selected by label: transcoding a recorded
 * WAV chunk to M4A and swapping it into its session, releasing a recording and flagging
 * completion, reporting a save result to a live main activity, or decoding a QR code from a picked
 * image. The coroutine runtime calls create to copy the task with a new completion, and
 * invokeSuspend then runs the body for that label. Constructor arguments are stored in receiver,
 * firstArg and secondArg and cast back per label, so the label and the argument types must agree.
 * No body suspends, so each returns Unit directly.
 */
package unnamed;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

import ai.brironex.MainActivity;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

import kotlin.coroutines.Continuation;

public final class SegmentTranscodeTask extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Label 0 transcodes, 1 releases, 2 reports a save result, and any other value decodes a QR
    * code.
    */
   public final int label;
   public Object receiver;
   public final Object firstArg;
   public final Object secondArg;

   /**
    * Used for labels 0 to 2. The receiver and argument types differ per label, as the casts in
    * create show.
    */
   public SegmentTranscodeTask(Object receiver, String firstArg, Serializable secondArg, Continuation completion, int label) {
      super(2, completion);
      this.label = label;
      this.receiver = receiver;
      this.firstArg = firstArg;
      this.secondArg = secondArg;
   }

   /**
    * QR-decode form: the label is fixed at 3, and the receiver stays unset until create stores the
    * coroutine scope in it.
    */
   public SegmentTranscodeTask(ScanQRCodeActivity activity, Uri uri, Continuation completion) {
      super(2, completion);
      this.label = 3;
      this.firstArg = activity;
      this.secondArg = uri;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      Continuation continuation;
      // Each call builds a fresh task with the same arguments and the new completion, leaving this
      // instance unchanged.
      switch (this.label) {
         case 0:
            continuation = (Continuation)(new SegmentTranscodeTask(
               (RecordingManager)this.receiver, (String)this.firstArg, (File)this.secondArg, completion, 0
            ));
            return continuation;
         case 1:
            continuation = (Continuation)(new SegmentTranscodeTask(
               (RecordingManager)this.receiver, (String)this.firstArg, (BooleanHolder)this.secondArg, completion, 1
            ));
            return continuation;
         case 2:
            continuation = (Continuation)(new SegmentTranscodeTask(
               (WeakReference)this.receiver, (String)this.firstArg, (String)this.secondArg, completion, 2
            ));
            return continuation;
         default:
            SegmentTranscodeTask task = new SegmentTranscodeTask(
               (ScanQRCodeActivity)this.firstArg, (Uri)this.secondArg, completion
            );
            // The value passed in is the coroutine scope; the QR branch reads it back as the
            // receiver.
            task.receiver = value;
            return (Continuation)task;
      }
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      CoroutineScope scope = (CoroutineScope)value;
      Continuation continuation = (Continuation)completion;
      // Every label takes the same path. A fresh copy runs its body with Unit as the resume value,
      // the body's result is discarded, and Unit is returned.
      switch (this.label) {
         case 0:
            ((SegmentTranscodeTask)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            break;
         case 1:
            ((SegmentTranscodeTask)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            break;
         case 2:
            ((SegmentTranscodeTask)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            break;
         default:
            ((SegmentTranscodeTask)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
      }

      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      switch (this.label) {
         case 0: {
            // Rethrows if the coroutine was resumed with a failure.
            ResultKt.throwOnFailure($result);
            RecordingManager recordingManager = (RecordingManager)this.receiver;
            RecordingSessionManager repository = recordingManager.repository;
            String sessionId = (String)this.firstArg;
            File wavFile = (File)this.secondArg;
            String wavName = wavFile.getName();
            // These getClass calls throw a NullPointerException early if the name, the repository
            // or the session id is null.
            wavName.getClass();
            repository.getClass();
            sessionId.getClass();
            int dotIndex = StringHelpers.indexOfChar('.', 0, 6, wavName);
            // The M4A name keeps the part before the dot the helper finds, so chunk_3.wav becomes
            // chunk_3.m4a. With no dot, the whole name is kept.
            String baseName = dotIndex != -1 ? wavName.substring(0, dotIndex) : wavName;
            // The output is written into the session directory returned by the repository, not
            // beside the WAV.
            File m4aFile = new File(repository.getSessionDir(sessionId), baseName + ".m4a");
            LogTree logger = AppLogger.tree;
            String wavPath = wavFile.getAbsolutePath();
            long length = wavFile.length();
            String m4aPath = m4aFile.getAbsolutePath();
            logger.i(JsonUtils.trimIndent(
               "\n                录音分片 m4a 转码开始\n                sessionId=" + sessionId + "\n                wav=" + wavPath + "\n                wavSize=" + length
                  + "\n                m4a=" + m4aPath + "\n                "
            ));
            // The transcoder receives the source WAV, the target file, the manager's chunk monitor
            // and a factory. Its result is checked below for TranscodeSuccess and FailedResult.
            TranscodeResult transcodeResult = MiscHelpersKt.transcodeWavToAac(
               (File)this.secondArg, m4aFile, recordingManager.chunkMonitor, 90000L, new MoshiFactory(2)
            );
            TranscodeSuccess success = transcodeResult instanceof TranscodeSuccess ? (TranscodeSuccess)transcodeResult : null;
            File m4aOutput = success != null ? success.output : null;
            FailedResult failed = transcodeResult instanceof FailedResult ? (FailedResult)transcodeResult : null;
            // Stays true unless the result is a FailedResult whose keepWav is false; for example,
            // a success records true.
            boolean keepWavAsFallback = failed != null ? failed.keepWav : true;
            String fileName = wavFile.getName();
            fileName.getClass();
            // The attempt is recorded before the output is checked, so it is recorded for
            // successes and failures alike.
            repository.recordM4aAttempt(sessionId, fileName, keepWavAsFallback);
            // Only an existing, non-empty output replaces the chunk. A missing or zero-length file
            // takes the warning branch, which only logs.
            if (m4aOutput != null && m4aOutput.exists() && m4aOutput.length() > 0L) {
               fileName = wavFile.getName();
               fileName.getClass();
               RecordingSession updated = repository.replaceChunkFile(sessionId, fileName, m4aOutput);
               if (updated != null) {
                  RecordingSession active = recordingManager.activeSession;
                  // The in-memory active session is replaced only when its id matches this
                  // session; a null or different active session is left as it is.
                  if (DirectoryChecker.areEqual(active != null ? active.sessionId : null, sessionId)) {
                     recordingManager.activeSession = updated;
                  }
               }

               String wavLogName = wavFile.getName();
               String m4aName = m4aOutput.getName();
               long m4aSize = m4aOutput.length();
               logger.i(JsonUtils.trimIndent(
                  "\n                    录音分片 m4a 转码成功\n                    sessionId=" + sessionId + "\n                    wav=" + wavLogName
                     + "\n                    m4a=" + m4aName + "\n                    m4aSize=" + m4aSize
                     + "\n                    wavRetained=true\n                    "
               ));
            } else {
               String wavAbsolutePath = wavFile.getAbsolutePath();
               boolean wavExists = wavFile.exists();
               long wavSize = wavFile.length();
               logger.w(JsonUtils.trimIndent(
                  "\n                    录音分片 m4a 转码失败，保留 WAV 作为兜底\n                    sessionId="
                     + sessionId
                     + "\n                    wav="
                     + wavAbsolutePath
                     + "\n                    wavExists="
                     + wavExists
                     + "\n                    wavSize="
                     + wavSize
                     + "\n                    "
               ));
            }

            return Unit.INSTANCE;
         }
         case 1:
            ResultKt.throwOnFailure($result);
            RecordingManager.releaseRecording((RecordingManager)this.receiver, (String)this.firstArg);
            ((BooleanHolder)this.secondArg).value = true;
            return Unit.INSTANCE;
         case 2: {
            Unit unit = Unit.INSTANCE;
            String itemId = (String)this.secondArg;
            String savedId = (String)this.firstArg;
            ResultKt.throwOnFailure($result);
            // The activity is held weakly. The result is dropped if the activity has been
            // collected, is finishing or is destroyed.
            MainActivity candidate = (MainActivity)((WeakReference)this.receiver).get();
            if (candidate != null) {
               MainActivity activity = candidate.isFinishing() || candidate.isDestroyed() ? null : candidate;
               if (activity != null) {
                  // A non-null saved id means success: the status becomes SavedPendingSync with
                  // that id, a success popup shows and the activity scrolls to the top. A null id
                  // marks the item Failed and shows a warning popup for 2500 ms.
                  if (savedId != null) {
                     activity.getViewModel().setSaveStatus(itemId, SaveStatus.SavedPendingSync, savedId);
                     PopupWindow popup = PopupToast.currentPopup;
                     String message = activity.getString(2131755394);
                     message.getClass();
                     PopupToast.showSuccess(activity, message);
                     activity.scrollToTop();
                  } else {
                     activity.getViewModel().setSaveStatus(itemId, SaveStatus.Failed, null);
                     PopupWindow popup = PopupToast.currentPopup;
                     String message = activity.getString(2131755393);
                     message.getClass();
                     PopupToast.show(activity, ToastType.WARNING, message, 2500L);
                  }
               }
            }

            return unit;
         }
         default: {
            Unit unit = Unit.INSTANCE;
            CoroutineScope scope = (CoroutineScope)this.receiver;
            ResultKt.throwOnFailure($result);
            ScanQRCodeActivity activity = (ScanQRCodeActivity)this.firstArg;
            Uri uri = (Uri)this.secondArg;

            Object decoded;
            // Any Throwable during decoding becomes a ResultFailure instead of propagating,
            // including the NullPointerException from a null bitmap.
            try {
               Bitmap bitmap;
               // API 28 and above decode through ImageDecoder with a config listener; older
               // versions use MediaStore's bitmap loader.
               if (Build.VERSION.SDK_INT >= 28) {
                  ImageDecoder.Source source = ImageDecoder.createSource(activity.getContentResolver(), uri);
                  source.getClass();
                  bitmap = ImageDecoder.decodeBitmap(source, new DecoderConfigListener());
               } else {
                  bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
               }

               bitmap.getClass();
               decoded = QrDecoder.decode(bitmap);
            } catch (Throwable error) {
               decoded = new ResultFailure(error);
            }

            // A failure is logged with its cause and then treated as no code.
            Throwable failure = SuccessResult.exceptionOrNull(decoded);
            if (failure != null) {
               AppLogger.tree.w(failure, "Failed to decode QR code from selected image");
            }

            // A failure yields null, so only two outcomes follow: a usable code or the error path.
            String qrCode = (String)(decoded instanceof ResultFailure ? null : decoded);
            // The loading indicator is hidden on both outcomes.
            activity.showLoading(false);
            // Blank or missing text counts as a failure. An error popup shows, and the analyzer's
            // active flag is set back to true if an analyzer exists.
            if (qrCode != null && !StringHelpers.isBlank(qrCode)) {
               activity.handleQrCodeScanned(qrCode);
            } else {
               PopupWindow popup = PopupToast.currentPopup;
               String message = activity.getString(2131755416);
               message.getClass();
               PopupToast.showError(activity, message);
               QrFrameDecoder analyzer = activity.qrCodeAnalyzer;
               if (analyzer != null) {
                  analyzer.active = true;
               }
            }

            return unit;
         }
      }
   }
}
