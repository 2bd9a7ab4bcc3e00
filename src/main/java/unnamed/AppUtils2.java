/*
 * Mixed static helpers: validating a mobile session JSON, keeping one ChatHub per files
 * directory, and launching view or share intents for files. The three shared instances differ
 * only by identity. The session parsers report each rejection through ErrorLog and return null
 * rather than throwing.
 */
package unnamed;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function1;
import okio.ByteString;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class AppUtils2 {
    public static final AppUtils2 DEFAULT = new AppUtils2();
    public static final AppUtils2 SECONDARY = new AppUtils2();
    public static final AppUtils2 TERTIARY = new AppUtils2();

    public AppUtils2() {}

    /**
     * Accepts only a non-empty String of at most 32 characters that parses strictly as UTC
     * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" and formats back to exactly the same text. Non-strings and
     * empty or over-long values report "Invalid platform field"; strings that fail the round trip
     * report "Invalid session expiry". Both cases return null.
     */
    public static final String parseSessionExpiry(String key, JSONObject object) {
        Object value = object.opt(key);
        String str = (value instanceof String && ((CharSequence) value).length() > 0 && ((String) value).length() <= 32) ? (String) value : null;
        boolean parse;
        if (str == null) {
            ErrorLog.report("Invalid platform field");
            return null;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            Object parseResult;
            try {
                Date parsed = format.parse(str);
                // parse(String) may stop before the end of the input, so the round-trip compare
                // rejects a value with trailing text after the milliseconds and 'Z'; any thrown
                // parse error counts as false.
                parseResult = parsed == null ? null : (ObjectUtils.areEqual(format.format(parsed), str));
            } catch (Throwable t) {
                parseResult = new Failure(t);
            }
            Object result = parseResult instanceof Failure ? Boolean.FALSE : parseResult;
            parse = ObjectUtils.areEqual(result, Boolean.TRUE);
        }

        if (parse) {
            return str;
        } else {
            ErrorLog.report("Invalid session expiry");
            return null;
        }
    }

    /**
     * Checks run in order and stop at the first failure. token_type must equal "Bearer".
     * access_token must be a String of 1 to 8192 characters with no whitespace and no character
     * below space. expires_in must be a finite, non-negative Number, so NaN, infinity or -1 are
     * all rejected.
     */
    public static Session2 parseMobileSession(JSONObject obj) {

        //判断 obj.opt("token_type") != "Bearer"
        if (!ObjectUtils.areEqual(obj.opt("token_type"), "Bearer")) {
            ErrorLog.report("Invalid mobile session");
            return null;
        }

        //判断 opt("access_token") 是 String 且 非空 且 长度 <= 8192
        String accessToken = obj.opt("access_token") instanceof String && ((CharSequence) obj.opt("access_token")).length() > 0 && ((String) obj.opt("access_token")).length() <= 8192 ? (String) obj.opt("access_token") : null;
        if (accessToken == null) {
            ErrorLog.report("Invalid platform field");
            return null;
        } else {
            //判断 accessToken 每一个字符 不是空白字符 且 >= ' '
            for (int i = 0; i < accessToken.length(); i++) {
                char ch = accessToken.charAt(i);
                if (!ListUtils.isWhitespace(ch) && ch >= ' ') {
                    continue;
                } else {
                    ErrorLog.report("Invalid mobile access token");
                    return null;
                }
            }
            Object expiresIn = obj.opt("expires_in");
            if (!(expiresIn instanceof Number) || !(Math.abs(((Number) expiresIn).doubleValue()) <= Double.MAX_VALUE && ((Number) expiresIn).doubleValue() >= 0.0D)) {
                ErrorLog.report("Invalid mobile session lifetime");
                return null;
            } else {
                // The remaining fields do not block the result: refresh_token and session_id are
                // read with limits 128 and 36, the session id is passed through sanitize, and any
                // expiry helper may return null while the Session2 is still built.
                String refreshToken = ObjectUtils.optString(obj, "refresh_token", 128);
                String sessionId = ObjectUtils.sanitize(ObjectUtils.optString(obj, "session_id", 36));
                String accessExpiresAt = parseSessionExpiry("access_expires_at", obj);
                String refreshExpiresAt = parseSessionExpiry("refresh_expires_at", obj);
                String serverTime = parseSessionExpiry("server_time", obj);
                return new Session2(accessToken, refreshToken, ((Number) expiresIn).doubleValue(), sessionId, accessExpiresAt, refreshExpiresAt, serverTime);
            }
        }
    }

    /**
     * Takes an ActivityContext2 from the application context, or from InstanceCache with the
     * default request when the application context is not one. It then returns the ChatHub
     * registered under that context's absolute files directory, creating and registering one on
     * first use. The lookup, insert and update of ChatHub.instance run under a lock shared by all
     * AppUtils2 instances, so callers for the same directory share one hub.
     */
    public ChatHub getInstance(Context context2) {
        // Throws NullPointerException at once when context2 is null.
        context2.getClass();
        Context applicationContext = context2.getApplicationContext();

        ActivityContext2 activityContext = applicationContext instanceof ActivityContext2 ? (ActivityContext2) applicationContext : null;
        if (activityContext == null) {
            SyncSettings request = InstanceCache.defaultRequest();
            activityContext = InstanceCache.INSTANCE.getOrCreate(context2, request).context;
        }

        //创建 实例
        synchronized (AppUtils2.class) {
            LinkedHashMap map = ChatHub.registry;
            String filesDir = activityContext.getFilesDir().getAbsolutePath();
            Object cache = map.get(filesDir);
            // A hub serves the account selection it was made with (isAccountCurrent); after a
            // rebind or a switch back to this workspace it goes as clearCacheInstance drops it.
            if (cache != null && !((ChatHub) cache).isAccountCurrent()) {
                clearCacheInstance(activityContext);
                cache = null;
            }
            if (cache == null) {
                cache = new ChatHub(activityContext);
                map.put(filesDir, cache);
            }
            ChatHub.instance = (ChatHub) cache;
            return (ChatHub) cache;
        }
    }

    /**
     * Removes the hub registered for the context's files directory and clears ChatHub.instance
     * only if it points to that hub. disconnect runs after the lock is released, and nothing is
     * disconnected when no hub was registered.
     */
    public void clearCacheInstance(ActivityContext2 activityContext) {
        ChatHub cache = null;
        synchronized (AppUtils2.class) {
            LinkedHashMap map = ChatHub.registry;
            String filesDir = activityContext.getFilesDir().getAbsolutePath();
            cache = (ChatHub) map.remove(filesDir);
            if (ChatHub.instance == cache) {
                ChatHub.instance = null;
            }
        }
        if (cache != null) {
            cache.disconnect();
        }
    }

    public static boolean openFile(Context context, String filePath, boolean showChooser) {
        // Both arguments must be non-null; getClass throws NullPointerException otherwise.
        context.getClass();
        filePath.getClass();

        File file = new File(filePath);
        Function1 uriResolver = f -> FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", (File) f);
        return openFileWithUri(context, file, null, showChooser, uriResolver);
    }

    /**
     * Returns false without launching when the file is missing, when no activity handles the
     * intent, or on any other exception. Otherwise it starts an ACTION_VIEW intent that grants
     * read access to the URI produced by uriResolver.
     */
    public static boolean openFileWithUri(Context context, File file, String mimeType, boolean showChooser, Function1 uriResolver) {
        if (!file.exists()) {
            LogTree logger = Logger2.Logger2;
            String detailMessage = FormatHelper.concat("File not found: ", file.getAbsolutePath());
            logger.w(detailMessage);
            return false;
        }

        try {
            Uri fileUri = (Uri) uriResolver.invoke(file);
            String finalMimeType = mimeType;
            if (finalMimeType == null) {
                // 按扩展名查找 MIME 类型，找不到时使用通用二进制类型
                Set fileTypes = MimeTypes.allExtensions;
                // The file name is lowercased before the extension lookup, so "Report.PDF" is
                // looked up by its lowercased extension.
                String fileName = FileUtils.getName(file).toLowerCase(Locale.ROOT);
                String extension = StringUtils2.substringAfterLast(fileName, '.', "");
                finalMimeType = (String) MimeTypes.mimeTypeByExtension.get(extension);
                if (finalMimeType == null) {
                    finalMimeType = "application/octet-stream";
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, finalMimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser hides one component of this app's own package from the list.
            if (showChooser) {
                intent = Intent.createChooser(intent, null)
                        .putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{
                                new ComponentName(context.getPackageName(), "ai.brironex.ShareImportActivity")
                        });
            }
            intent.getClass();
            // NEW_TASK is added whenever the context is not an Activity; a chooser started from an
            // Activity is the only case that leaves it out.
            if (!showChooser || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogTree logger = Logger2.Logger2;
            String detailMessage = FormatHelper.concat("No app found to open file: ", file.getAbsolutePath());
            logger.w(e, detailMessage);
        } catch (Exception e) {
            LogTree logger = Logger2.Logger2;
            String detailMessage = FormatHelper.concat("Failed to open file: ", file.getAbsolutePath());
            logger.e(e, detailMessage);
        }
        return false;
    }

    /**
     * 使用Android
     * FileProvider分享文件，自动处理URI和Intent构建
     *
     * @param activity 发起分享的Activity，不能为null
     * @param file     要分享的文件对象
     * @param fileType 文件的MIME类型，如"image/jpeg"等
     * @param title    分享选择器的标题文本
     */
    public static void shareFile(Activity activity, File file, String fileType, String title) {
        activity.getClass();
        file.getClass();

        // The authority is the package name plus ".fileprovider"; it must match a FileProvider the
        // app declares, or getUriForFile throws.
        String fileProviderUri = activity.getPackageName() + ".fileprovider";
        Uri fileUri = FileProvider.getUriForFile(activity, fileProviderUri, file);
        fileUri.getClass();

        String fileName = file.getName();
        fileName.getClass();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(fileType);
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The URI also travels as ClipData so that the read-permission flag covers receivers that
        // read the clip rather than EXTRA_STREAM.
        sendIntent.setClipData(ClipData.newRawUri(fileName, fileUri));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(Intent.createChooser(sendIntent, title));
    }
}
