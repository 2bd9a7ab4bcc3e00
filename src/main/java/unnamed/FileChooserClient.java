/*
 * Handles file-input requests and console output from a WebView on behalf of a NoteEditorHost.
 * onShowFileChooser answers any pending request with null, stores the new callback on the owner,
 * and normalizes the page's accept types into a GET_CONTENT intent. On the "coremio" page with
 * capture requested, launching waits for camera permission; otherwise launchFileChooser runs at
 * once. launchFileChooser picks the final intent and starts it through captureLauncher, rolling
 * back the owner's state if that fails.
 */
package unnamed;

import ai.brironex.R;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

/**
 * Chrome 客户端
 *
 * @property owner 所属 Activity/控制器
 */
public final class FileChooserClient extends WebChromeClient {
   public final NoteEditorHost owner;

   public FileChooserClient(NoteEditorHost owner) {
      super();
      this.owner = owner;
   }

   public static final void launchFileChooser(NoteEditorHost host, ValueCallback callback, boolean useCapture, String[] acceptTypes, Intent pickIntent) {
      // Does nothing unless the callback is still the current one, so a permission result arriving
      // after a newer request has replaced it is ignored.
      if (host.fileCallback == callback) {
         try {
            Intent chooserIntent;
            if (useCapture) {
               // The image capture intent is the chooser's main target and video capture is
               // offered as an extra initial intent; each gets its own file extension.
               Intent captureImage = NoteEditorHost.createCaptureIntent(host, "android.media.action.IMAGE_CAPTURE", ".jpg");
               Intent captureVideo = NoteEditorHost.createCaptureIntent(host, "android.media.action.VIDEO_CAPTURE", ".mp4");
               chooserIntent = Intent.createChooser(captureImage, host.getString(R.string.chooser_take_photo_or_video));
               Intent[] initialIntents = new Intent[]{captureVideo};
               chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[])initialIntents);
            } else if (Intrinsics.areEqual(host.getPageName(), "coremio")) {
               if (ArraysKt.toSet(acceptTypes).equals(ArraysKt.toSet(new String[]{"image/*", "video/*"}))) {
                  // The system photo picker for images and videos, at most four.
                  ActivityResultContracts.PickMultipleVisualMedia builder = new ActivityResultContracts.PickMultipleVisualMedia(4);
                  HostActivity activity = host.activity;
                  ActivityResultContracts.PickVisualMedia.ImageAndVideo mimeTypes = ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
                  PickVisualMediaRequest.Builder options = new PickVisualMediaRequest.Builder();
                  options.setMediaType(mimeTypes);
                  chooserIntent = builder.createIntent(activity, options.build());
               } else if (acceptTypes.length == 0) {
                  // With no accept types on this page, the system document picker opens for any
                  // type.
                  chooserIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                  chooserIntent.addCategory("android.intent.category.OPENABLE");
                  chooserIntent.setType("*/*");
               } else {
                  chooserIntent = Intent.createChooser(pickIntent, host.getString(R.string.chooser_select_file));
               }
            } else {
               chooserIntent = Intent.createChooser(pickIntent, host.getString(R.string.chooser_select_file));
            }

            host.captureLauncher.launch(chooserIntent);
         } catch (Exception e) {
            Logger5.logger.e(e, "\u65e0\u6cd5\u6253\u5f00\u6587\u4ef6\u9009\u62e9\u5668");
            // The callback is cleared before it is answered, so it cannot be answered twice;
            // capture files are then released and a toast is shown.
            host.fileCallback = null;
            if (callback != null) {
               callback.onReceiveValue(null);
            }

            host.releaseCaptureFiles(null);
            Toast.makeText(host, host.getString(R.string.capture_file_failed), 0).show();
         }

      }
   }

   @Override
   public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      if (consoleMessage != null) {
         LogTree logger = Logger5.logger;
         String line = "WebView console " + consoleMessage.messageLevel() + ' ' + consoleMessage.sourceId() + ':' + consoleMessage.lineNumber() + ' ' + consoleMessage.message();
         logger.d(line);
      }

      // Returning true marks every message as handled, including null ones that are skipped.
      return true;
   }

   @Override
   public final boolean onShowFileChooser(WebView webView, ValueCallback callback, FileChooserParams params) {
      HostActivity activity = this.owner.activity;
      // The earlier request is completed with null before its callback is overwritten.
      if (this.owner.fileCallback != null) {
         this.owner.fileCallback.onReceiveValue(null);
      }

      this.owner.fileCallback = callback;
      if (this.owner.filePicker != null) {
         this.owner.filePicker.cancel((java.util.concurrent.CancellationException) null);
      }

      // Capture files left over from the previous request are released before a new chooser
      // starts.
      this.owner.releaseCaptureFiles(null);
      String[] acceptTypes = new String[0];
      if (params != null) {
         String[] paramsTypes = params.getAcceptTypes();
         if (paramsTypes != null) {
            ArrayList split = new ArrayList();

            // One entry can list several types separated by commas, and each piece becomes its own
            // element.
            for (String element : paramsTypes) {
               String[] delimiters = new String[] {","};
               CollectionsKt.addAll(split, StringsKt.split((CharSequence) element, delimiters, false, 0));
            }

            ArrayList trimmed = new ArrayList(CollectionUtils.collectionSizeOrDefault(split));

            //去除首尾空白
            for (String element : (ArrayList<String>) split) {
               String oneItem = StringsKt.trim((CharSequence) element).toString();
               trimmed.add(oneItem);
            }

            //除去空白的字符串
            ArrayList normalized = new ArrayList();
            for (Object item : trimmed) {
               String val = (String) item;
               if (!StringsKt.isBlank(val)) {
                  normalized.add(item);
               }
            }

            //转为为字符串数组
            acceptTypes = (String[]) normalized.toArray(new String[0]);
            if (acceptTypes == null) {
               acceptTypes = new String[0];
            }
         }
      }

      ArrayList filtered = new ArrayList();
      String[] normalizedTypes = acceptTypes;
      int count = normalizedTypes.length;

      //只保留包含 "/" 且不以 "." 开头的类型
      for (int i = 0; i < count; ++i) {
         // For example, "video/mp4" is kept, while ".jpg" and "jpg" are dropped.
         String element = normalizedTypes[i];
         if (StringsKt.contains(element, "/", false) && !StringsKt.startsWith(element, ".", false)) {
            filtered.add(element);
         }
      }

      //将过滤后的结果转为字符串数组
      acceptTypes = (String[]) filtered.toArray(new String[0]);
      // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, which turns on multiple selection.
      boolean multiple = params != null && params.getMode() == 1;
      this.owner.lastFileLabel = SecureStorage.getWorkspaceId();
      String deviceId;
      JSONObject binding = ChatHub.Companion.getInstance(activity).bindingState().optJSONObject("desktop_binding");
      if (binding != null) {
         String value = binding.optString("desktop_device_id");
         // A missing or blank desktop_device_id leaves null on the owner.
         deviceId = value == null || StringsKt.isBlank(value) ? null : value;
      } else {
         deviceId = null;
      }

      this.owner.lastUrl = deviceId;
      boolean imagesOnly;
      if (acceptTypes.length == 0) {
         imagesOnly = false;
      } else {
         imagesOnly = true;
         for (String type : acceptTypes) {
            if (!StringsKt.startsWith(type, "image/", false)) {
               imagesOnly = false;
               break;
            }
         }
      }

      this.owner.keyboardOpen = imagesOnly;
      Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
      pickIntent.addCategory("android.intent.category.OPENABLE");
      String mimeType = ArraysKt.firstOrNull(acceptTypes);
      if (mimeType != null) {
         String single;
         if (acceptTypes.length == 1) {
            single = mimeType;
         } else {
            single = null;
         }

         mimeType = single;
         if (single == null) {
            mimeType = "*/*";
         }
      } else {
         mimeType = "*/*";
      }

      pickIntent.setType(mimeType);
      pickIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", multiple);
      if (acceptTypes.length > 1) {
         pickIntent.putExtra("android.intent.extra.MIME_TYPES", acceptTypes);
      }

      //是否使用拍摄
      boolean useCapture = Intrinsics.areEqual(this.owner.getPageName(), "coremio") && params != null && params.isCaptureEnabled();
      if (useCapture) {
         // Both actions carry the same callback, so launchFileChooser still drops the request if a
         // newer one replaced it before permission was settled.
         NoteEditorHost owner = this.owner;
         ValueCallback grantedCallback = callback;
         String[] types = acceptTypes;
         kotlin.jvm.functions.Function0 onGranted = () -> {
            launchFileChooser(owner, grantedCallback, true, types, pickIntent);
            return Unit.INSTANCE;
         };
         // ActionDispatcher2 kind 19 (moved here from the merged class).
         NoteEditorHost host = this.owner;
         ValueCallback filePathCallback = callback;
         kotlin.jvm.functions.Function0 onDenied = () -> {
            // Acts only when the stored callback is this same instance, so a stale
            // callback cannot clear a newer one.
            if (host.fileCallback == filePathCallback) {
               // The field is cleared before the callback is notified, so the callback
               // gets a single answer. A null value tells a WebView file chooser callback
               // that nothing was chosen.
               host.fileCallback = null;
               if (filePathCallback != null) {
                  filePathCallback.onReceiveValue(null);
               }
            }
            return Unit.INSTANCE;
         };

         if (XXPermissions.isGranted(activity, "android.permission.CAMERA")) {
            onGranted.invoke();
         } else {
            XXPermissions.with(activity).permission("android.permission.CAMERA").request(new OnPermissionCallback() {
               @Override
               public void onGranted(List<String> permissions, boolean allGranted) {
                  onGranted.invoke();
               }

               @Override
               public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                  onDenied.invoke();
               }
            });
         }
      } else {
         launchFileChooser(this.owner, callback, useCapture, acceptTypes, pickIntent);
      }
      // Returning true tells the WebView that the callback will be answered later.
      return true;
   }
}
