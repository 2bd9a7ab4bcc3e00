/*
 * Runs one of nine short coroutine bodies, picked by the integer flag, each reading its inputs
 * from the three captured fields receiver, argument and extra. A caller builds an instance with
 * one of the constructors, and the coroutine machinery then calls invoke with a CoroutineScope and
 * a completion. invoke asks create for a fresh copy bound to that completion and runs
 * invokeSuspend on the copy. Each constructor fills the fields in its own slot order, and create
 * and each invokeSuspend case cast them back from the same slots, so a flag, its constructor and
 * its case must be changed together.
 */
package unnamed;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ai.brironex.data.db.entity.NoteEntity;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.app.RemoteAction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextClassifier;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.Continuation;

public final class MultiTaskSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
   // Selects which of the merged coroutine bodies this instance runs.
   public final int flag;
   /**
    * Holds the main object a body works on. It is not final because, for flags 7 and 8, create
    * stores the scope value here after construction.
    */
   public Object receiver;
   /**
    * What this slot holds depends on the flag; create shows the type each case expects here.
    */
   public final Object extra;
   /**
    * Like extra, its type depends on the flag and is cast back in create and invokeSuspend.
    */
   public final Object argument;

   /**
    * Flag 3 constructor; the session goes into extra and the path into argument, and create case 3
    * reads them back in that order.
    */
   public MultiTaskSuspendLambda(NoteEntity entity, ImportSession session, String path, Continuation continuation) {
      // Arity 2 matches Function2: the scope plus the continuation.
      super(2, continuation);
      this.flag = 3;
      this.receiver = entity;
      this.extra = session;
      this.argument = path;
   }

   /**
    * Flag 1 constructor: directory goes to extra, source to receiver and target to argument, the
    * order create case 1 relies on.
    */
   public MultiTaskSuspendLambda(File directory, File source, File target, Continuation continuation) {
      super(2, continuation);
      this.flag = 1;
      this.extra = directory;
      this.receiver = source;
      this.argument = target;
   }

   /**
    * General constructor used for flags 0, 2, 4, 5 and 6, with the flag passed explicitly.
    */
   public MultiTaskSuspendLambda(Object receiver, Object argument, Object extra, Continuation continuation, int flag) {
      super(2, continuation);
      this.flag = flag;
      this.receiver = receiver;
      this.argument = argument;
      this.extra = extra;
   }

   /**
    * Used for flags 7 and 8; receiver stays null until create assigns the scope value.
    */
   public MultiTaskSuspendLambda(Object argument, Object extra, Continuation continuation, int flag) {
      super(2, continuation);
      this.flag = flag;
      this.argument = argument;
      this.extra = extra;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      int flag = this.flag;
      Object extra = this.extra;
      Object argument = this.argument;
      switch (flag) {
         case 0:
            return new MultiTaskSuspendLambda((RecordingController) receiver, (String) argument, (File) extra, continuation, 0);
         case 1:
            return new MultiTaskSuspendLambda((File) extra, (File) receiver, (File) argument, continuation);
         case 2:
            return new MultiTaskSuspendLambda((HighlightContext) receiver, (String) argument, (DesktopKey) extra, continuation, 2);
         case 3:
            return new MultiTaskSuspendLambda((NoteEntity) receiver, (ImportSession) extra, (String) argument, continuation);
         case 4:
            return new MultiTaskSuspendLambda((Map) receiver, (ConcurrentHashMap.KeySetView) argument, (PagePhotoProcessor) extra, continuation, 4);
         case 5:
            return new MultiTaskSuspendLambda((RecordingPlayer) receiver, (Uri) argument, (File) extra, continuation, 5);
         case 6:
            return new MultiTaskSuspendLambda((RemoteConnection) receiver, (String) argument, (String) extra, continuation, 6);
         case 7: {
            MultiTaskSuspendLambda lambda = new MultiTaskSuspendLambda((ScanQRCodeActivity) argument, (Uri) extra, continuation, 7);
            lambda.receiver = value;
            return lambda;
         }
         // Any flag other than 0 to 7 is rebuilt as flag 8, so it runs the text-action body.
         default: {
            MultiTaskSuspendLambda lambda = new MultiTaskSuspendLambda((InsetsBounds) argument, (CharSequence) extra, continuation, 8);
            lambda.receiver = value;
            return lambda;
         }
      }
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      int flag = this.flag;
      Unit unit = Unit.INSTANCE;
      CoroutineScope scope = (CoroutineScope) value;
      Continuation continuation = (Continuation) completion;
      switch (flag) {
         case 0:
            ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
            return unit;
         case 1:
            ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
            return unit;
         case 2:
            return ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
         case 3:
            return ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
         case 4:
            return ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
         case 5:
            return ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
         case 6:
            return ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
         case 7:
            ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
            return unit;
         default:
            return ((MultiTaskSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         switch (this.flag) {
            case 0: {
               // Rethrows if the value the coroutine resumed with holds a failure.
               ResultUtils.throwOnFailure(result);
               RecordingSessionStore sessionStore = ((RecordingController) receiver).sessionStore;
               String sessionId = (String) argument;
               String wavName = ((File) extra).getName();
               // Strips the extension from the WAV name to build the target name. For example
               // "chunk_003.wav" becomes "chunk_003", then "chunk_003.m4a" in the session
               // directory; a name with no dot is used whole.
               int dotIndex = StringUtils.lastIndexOf('.', 0, 6, wavName);
               String baseName = dotIndex != -1 ? wavName.substring(0, dotIndex) : wavName;
               File sessionDir = sessionStore.sessionDir(sessionId);
               String m4aName = baseName.concat(".m4a");
               File targetFile = new File(sessionDir, m4aName);
               LogTree logger = Logger.INSTANCE;
               String startSessionId = (String) argument;
               String wavPath = ((File) extra).getAbsolutePath();
               long wavSize = ((File) extra).length();
               String targetPath = targetFile.getAbsolutePath();
               // Logs the session id, WAV path and size, and target path; trimIndent removes the
               // shared leading whitespace of the template.
               logger.info(StringsKt.trimIndent(FormatHelper.startBuilder("\n                \u5f55\u97f3\u5206\u7247 m4a \u8f6c\u7801\u5f00\u59cb\n                sessionId=",
                     startSessionId, "\n                wav=", wavPath, "\n                wavSize=").append(wavSize)
                     .append("\n                m4a=").append(targetPath).append("\n                ")
                     .toString()));
               // The result is either a TranscodeSuccess carrying the output file or a
               // TranscodeFailure carrying a keepSource flag.
               TranscodeResult transcodeResult = TranscodeUtils.transcode((File) extra, targetFile, ((RecordingController) receiver).settings, 90000L, new TaskLambda(23));
               TranscodeSuccess success = transcodeResult instanceof TranscodeSuccess ? (TranscodeSuccess) transcodeResult : null;
               File m4aFile = success != null ? success.file : null;
               TranscodeFailure failure = transcodeResult instanceof TranscodeFailure ? (TranscodeFailure) transcodeResult : null;
               // keepWav is true on success and false only when a failure reports keepSource
               // false.
               boolean keepWav = failure != null ? failure.keepSource : true;
               RecordingSessionStore chunkStore = ((RecordingController) receiver).sessionStore;
               String chunkSessionId = (String) argument;
               String chunkWavName = ((File) extra).getName();
               // The WAV chunk is attached before the m4a check, so it is recorded whether or not
               // transcoding produced output.
               chunkStore.attachChunkFile(chunkSessionId, chunkWavName, keepWav);
               // The m4a is attached only when the file exists and has at least one byte; a
               // zero-length output takes the warning branch.
               if (m4aFile != null && m4aFile.exists() && m4aFile.length() > 0L) {
                  RecordingSessionStore m4aStore = ((RecordingController) receiver).sessionStore;
                  String m4aSessionId = (String) argument;
                  String m4aWavName = ((File) extra).getName();
                  RecordingSession updatedManifest = m4aStore.attachM4aFile(m4aSessionId, m4aWavName, m4aFile);
                  if (updatedManifest != null) {
                     RecordingSession activeSession = ((RecordingController) receiver).activeSession;
                     // Replaces the active manifest only when it belongs to the same session id,
                     // so a chunk finishing after another session has become active leaves that
                     // session alone.
                     if (Intrinsics.areEqual(activeSession != null ? activeSession.sessionId : null, (String) argument)) {
                        ((RecordingController) receiver).activeSession = updatedManifest;
                     }
                  }
                  String doneSessionId = (String) argument;
                  String doneWavName = ((File) extra).getName();
                  String doneM4aName = m4aFile.getName();
                  long m4aSize = m4aFile.length();
                  logger.info(StringsKt.trimIndent(FormatHelper.startBuilder("\n                    \u5f55\u97f3\u5206\u7247 m4a \u8f6c\u7801\u6210\u529f\n                    sessionId=",
                        doneSessionId, "\n                    wav=", doneWavName, "\n                    m4a=").append(doneM4aName)
                        .append("\n                    m4aSize=").append(m4aSize)
                        .append("\n                    wavRetained=true\n                    ").toString()));
               } else {
                  String failedSessionId = (String) argument;
                  String failedWavPath = ((File) extra).getAbsolutePath();
                  boolean wavExists = ((File) extra).exists();
                  long failedWavSize = ((File) extra).length();
                  // Logs the WAV path, whether it still exists, and its size.
                  logger.warn(StringsKt.trimIndent(FormatHelper.startBuilder("\n                    \u5f55\u97f3\u5206\u7247 m4a \u8f6c\u7801\u5931\u8d25\uff0c\u4fdd\u7559 WAV \u4f5c\u4e3a\u515c\u5e95\n                    sessionId=",
                        failedSessionId, "\n                    wav=", failedWavPath, "\n                    wavExists=")
                        .append(wavExists).append("\n                    wavSize=").append(failedWavSize)
                        .append("\n                    ").toString()));
               }
               return Unit.INSTANCE;
            }
            case 1:
               // Creates the directory, then moves the source to the target. It returns Unit only
               // when both steps report success; otherwise it reports the failed step and returns
               // null.
               ResultUtils.throwOnFailure(result);
               if (((File) extra).mkdirs() || ((File) extra).isDirectory()) {
                  if (((File) receiver).renameTo((File) argument)) {
                     return Unit.INSTANCE;
                  }
                  ErrorReporter.report("Cannot move the downloaded file");
               } else {
                  ErrorReporter.report("Cannot create preview directory");
               }
               return null;
            case 2: {
               ResultUtils.throwOnFailure(result);
               // Looks up the cached entry by the argument key.
               HighlightEntry entry = ((HighlightContext) receiver).cache.entries.get((String) argument);
               List highlights;
               if (entry != null) {
                  DesktopKey key = (DesktopKey) extra;
                  // An entry cached under a different DesktopKey is treated as absent.
                  if (!entry.key.equals(key)) {
                     entry = null;
                  }
                  if (entry != null) {
                     highlights = entry.highlights;
                  } else {
                     highlights = null;
                  }
               } else {
                  highlights = null;
               }
               // Never returns null: a missing entry, a key mismatch or null highlights all give
               // EmptyList.
               return highlights == null ? EmptyList.INSTANCE : highlights;
            }
            case 3: {
               ImportSession session = (ImportSession) extra;
               ResultUtils.throwOnFailure(result);
               NoteEntity entity = (NoteEntity) receiver;
               File candidate;
               // Prefers the note's stored absolute path when it is not blank; otherwise the
               // argument is resolved through FileResolver.
               if (!StringUtils.isBlank(entity.getAbsolutePath())) {
                  candidate = new File(entity.getAbsolutePath());
               } else {
                  candidate = FileResolver.resolveFile(session.context, (String) argument);
               }
               // Both paths are canonicalized before comparing, so symlinks and ".." segments
               // resolve first. Path.startsWith compares whole name elements, so a sibling like
               // "files2" does not match a root ending in "files".
               Path root = session.context.getFilesDir().getCanonicalFile().toPath();
               File canonical = candidate.getCanonicalFile();
               // Only readable, non-empty files of at most 256 MiB inside the app's files directory
               if (canonical.toPath().startsWith(root) && canonical.isFile() && canonical.canRead()) {
                  long length = canonical.length();
                  if (1L <= length && length < 268435457L) {
                     return canonical;
                  }
               }
               return null;
            }
            case 4: {
               ResultUtils.throwOnFailure(result);
               Map images = (Map) receiver;
               PagePhotoProcessor processor = (PagePhotoProcessor) extra;
               // The LinkedHashMap keeps the iteration order of the input images.
               int capacity = MapsKt.mapCapacity(images.size());
               LinkedHashMap savedFiles = new LinkedHashMap<>(capacity);
               for (Map.Entry entry : (Set<Map.Entry>) images.entrySet()) {
                  Object key = entry.getKey();
                  Uri uri = (Uri) entry.getKey();
                  ImageData imageData = (ImageData) entry.getValue();
                  Context context = processor.context;
                  File file = imageData.file;
                  Object displayName;
                  try {
                     // Reads the display name for the URI. The cursor is closed on both the normal
                     // and the throwing path, and any throwable, including from query, becomes a
                     // ResultFailure.
                     Cursor cursor = context.getContentResolver()
                           .query(uri, new String[]{"_display_name"}, null, null, null);
                     if (cursor == null) {
                        displayName = null;
                     } else {
                        try {
                           if (cursor.moveToFirst()) {
                              displayName = cursor.getString(0);
                           } else {
                              displayName = null;
                           }
                        } catch (Throwable e) {
                           CloseableKt.closeFinally(cursor, e);
                           throw e;
                        }
                        cursor.close();
                     }
                  } catch (Throwable e) {
                     displayName = new ResultFailure(e);
                  }
                  // A failed lookup is treated like a missing name, so it falls back to "Photo".
                  if (displayName instanceof ResultFailure) {
                     displayName = null;
                  }
                  String baseName = (String) displayName;
                  if (baseName != null) {
                     // Strips the extension, so "IMG_1.png" becomes "IMG_1". A name like ".jpg"
                     // strips to an empty string, which is blank and so falls back to "Photo".
                     int dotIndex = StringUtils.lastIndexOf('.', 0, 6, baseName);
                     if (dotIndex != -1) {
                        baseName = baseName.substring(0, dotIndex);
                     }
                     if (StringUtils.isBlank(baseName)) {
                        baseName = null;
                     }
                  } else {
                     baseName = null;
                  }
                  // The authority is the package name plus ".fileprovider".
                  String authority = FormatHelper.concat(context.getPackageName(), ".fileprovider");
                  if (baseName == null) {
                     baseName = "Photo";
                  }
                  // The content URI points at the processed file but carries the display name
                  // baseName plus ".jpg".
                  Uri uriForFile = FileProvider.getUriForFile(context, authority, file, baseName.concat(".jpg"));
                  ScaleInfo scaleInfo = imageData.scaleInfo;
                  savedFiles.put(key, new SavedFile(uriForFile, file, scaleInfo));
               }
               Iterable values = savedFiles.values();
               int size = CollectionUtils.collectionSizeOrDefault(values);
               ArrayList files = new ArrayList<>(size);
               for (SavedFile savedFile : (Iterable<SavedFile>) values) {
                  files.add(savedFile.file);
               }
               // Collects the files now referenced by the result. Any file in the argument set
               // that is not among them is deleted.
               Set keepFiles = CollectionUtils.toSet(files);
               ConcurrentHashMap.KeySetView undoFiles = (ConcurrentHashMap.KeySetView) argument;
               ArrayList staleFiles = new ArrayList<>();
               for (Object element : undoFiles) {
                  if (!keepFiles.contains((File) element)) {
                     staleFiles.add(element);
                  }
               }
               for (File file : (ArrayList<File>) staleFiles) {
                  // Delete results are ignored, and the set itself is not modified.
                  file.delete();
               }
               // The map goes from each input Uri to its SavedFile.
               return savedFiles;
            }
            case 5: {
               ResultUtils.throwOnFailure(result);
               // Opens the destination in "wt" mode, which writes and truncates existing content.
               OutputStream outputStream = ((RecordingPlayer) receiver).activity.getContentResolver().openOutputStream((Uri) argument, "wt");
               if (outputStream != null) {
                  File file = (File) extra;
                  long bytesCopied;
                  try {
                     FileInputStream inputStream = new FileInputStream(file);
                     try {
                        // Copies the whole file. On a throw, the input stream is closed before the
                        // output stream, and the original throwable propagates.
                        bytesCopied = StreamUtils.copy(inputStream, outputStream);
                     } catch (Throwable e) {
                        CloseableKt.closeFinally(inputStream, e);
                        throw e;
                     }
                     inputStream.close();
                  } catch (Throwable e) {
                     CloseableKt.closeFinally(outputStream, e);
                     throw e;
                  }
                  outputStream.close();
                  // Returns the byte count as a Long; null is returned only when the destination
                  // could not be opened.
                  return Long.valueOf(bytesCopied);
               }
               ErrorReporter.report("Cannot open destination");
               return null;
            }
            case 6: {
               String token = (String) argument;
               ResultUtils.throwOnFailure(result);
               RemoteConnection connection = (RemoteConnection) receiver;
               Boolean connected;
               // Gives FALSE when the connection is closed or the token no longer equals the
               // provider's current token.
               if (!connection.closed && Intrinsics.areEqual(token, connection.tokenProvider.invoke())) {
                  String url = (String) extra;
                  // A null URL is treated as the empty string for both the comparison and the
                  // stored value.
                  if (url == null) {
                     url = "";
                  }
                  // If the URL and session id already match, it returns TRUE without touching the
                  // connection.
                  if (url.equals(connection.url) && Intrinsics.areEqual(token, connection.sessionId)) {
                     connected = Boolean.TRUE;
                  } else {
                     // On a change, it emits the close event, drops queued messages and callbacks,
                     // records the new URL and token, resets the reconnect delay to 1000, and
                     // reconnects. It returns TRUE in this case too.
                     connection.emitEvent("remote_connection_closed");
                     connection.pendingMessages.clear();
                     connection.pendingCallbacks.clear();
                     connection.url = url;
                     connection.sessionId = token;
                     connection.reconnectDelayMs = 1000L;
                     RemoteConnection.reconnect(connection);
                     connected = Boolean.TRUE;
                  }
               } else {
                  connected = Boolean.FALSE;
               }
               return connected;
            }
            case 7: {
               Unit unit = Unit.INSTANCE;
               ResultUtils.throwOnFailure(result);
               Context context = (ScanQRCodeActivity) argument;
               Uri uri = (Uri) extra;
               Object decoded;
               try {
                  Bitmap bitmap;
                  // Uses ImageDecoder from API 28 and the MediaStore bitmap call before that.
                  if (Build.VERSION.SDK_INT >= 28) {
                     ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), uri);
                     bitmap = ImageDecoder.decodeBitmap(source, new DecodeHeaderListener());
                  } else {
                     bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                  }
                  // A failure in decoding the image or reading the QR code becomes a
                  // ResultFailure.
                  decoded = ResultUtils.decodeQrCode(bitmap);
               } catch (Throwable e) {
                  decoded = new ResultFailure(e);
               }
               // Only failures are logged; a blank decoded string takes the toast path without a
               // log entry.
               Throwable error = Results.exceptionOrNull(decoded);
               if (error != null) {
                  Logger.INSTANCE.warn(error, "Failed to decode QR code from selected image");
               }
               String qrCodeContent = (String) (decoded instanceof ResultFailure ? null : decoded);
               ((ScanQRCodeActivity) argument).showLoading(false);
               if (qrCodeContent != null && !StringUtils.isBlank(qrCodeContent)) {
                  ((ScanQRCodeActivity) argument).handleQrCodeScanned(qrCodeContent);
               } else {
                  PopupWindow popup = ToastUtils.popup;
                  ScanQRCodeActivity activity = (ScanQRCodeActivity) argument;
                  // For a failed or blank result, it shows a toast from a string resource and
                  // marks the analyzer as stopped if one exists.
                  String message = activity.getString(2131755712);
                  ToastUtils.INSTANCE.showToast(activity, null, message, null, null);
                  QrCodeAnalyzer analyzer = ((ScanQRCodeActivity) argument).qrCodeAnalyzer;
                  if (analyzer != null) {
                     analyzer.stopped = true;
                  }
               }
               return unit;
            }
            default: {
               // Builds text actions only when a classifier exists and the text is 1 to 500
               // characters long. Otherwise, or when the classification has no actions, it returns
               // an empty list.
               CharSequence rawText = (CharSequence) extra;
               ResultUtils.throwOnFailure(result);
               CoroutineScope scope = (CoroutineScope) receiver;
               ArrayList actions = new ArrayList<>();
               InsetsBounds bounds = (InsetsBounds) argument;
               TextClassifier textClassifier = (TextClassifier) bounds.classifier;
               if (textClassifier != null) {
                  int length = rawText.length();
                  if (length > 0 && length <= 500) {
                     // Throws if the scope has been cancelled, before starting the classification
                     // call.
                     ScopeUtils.ensureActive(scope);
                     // Classifies the text with the device's adjusted default locale list.
                     TextClassification classification = TextClassifierCompat.classifyText(textClassifier, rawText, length,
                           LocaleList.getAdjustedDefault());
                     Iterable remoteActions = classification.getActions();
                     if (remoteActions != null) {
                        for (RemoteAction remote : (Iterable<RemoteAction>) remoteActions) {
                           CharSequence title = remote.getTitle();
                           String label = title != null ? title.toString() : null;
                           CharSequence contentDescription = remote.getContentDescription();
                           String description = contentDescription instanceof String ? (String) contentDescription
                                 : null;
                           // Each icon is loaded with the bounds' context. Each action gets a
                           // RemoteActionHandler tied to the bounds and to that RemoteAction.
                           Drawable icon = remote.getIcon().loadDrawable((Context) bounds.context);
                           RemoteActionHandler handler = new RemoteActionHandler(bounds, remote);
                           actions.add(new TextAction(label, description, icon, handler));
                        }
                     }
                  }
               }
               return actions;
            }
         }
      } catch (Throwable thrown) {
         // The return type lets this call be written as a throw, so every path visibly ends here.
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so the original throwable propagates
      // unchanged, even when it is a checked exception.
      throw (T) thrown;
   }
}
