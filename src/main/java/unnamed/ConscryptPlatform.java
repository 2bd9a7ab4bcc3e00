/*
 * Several platform helpers in one class. It recognises Play services Conscrypt sockets and climbs
 * their class hierarchy to OpenSSLSocketImpl to build an adapter. parsePlatformConfig checks a
 * configuration JSON against fixed schema values, URLs, auth type, capabilities and field formats,
 * returning null on any mismatch or ConnectionSettings otherwise. It also looks up two enums by
 * code, shows a confirm dialog driven by flag bits, and lazily builds one shared image loader.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

public final class ConscryptPlatform implements SocketSupport, SocketPolicy, r20, LoaderProvider, PlatformHelper {
    public static final ConscryptPlatform primary = new ConscryptPlatform();
    public static final ConscryptPlatform secondary = new ConscryptPlatform();
    /**
     * volatile so the double-checked read in getSharedInstance sees a loader only after it is
     * fully built.
     */
    public static volatile AppImageLoader sharedInstance;
    public static ConscryptPlatform currentPlatform;

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        return StringUtils.startsWith(sslSocket.getClass().getName(), "com.google.android.gms.org.conscrypt.", false);
    }

    @Override
    public SslSocketAdapter create(SSLSocket sslSocket) throws NoSuchMethodException {
        Class<?> currentClass = sslSocket.getClass();
        // Climbs superclasses until one is named OpenSSLSocketImpl. If the chain runs out past
        // Object, failWithType is called and null returned.
        while (!currentClass.getSimpleName().equals("OpenSSLSocketImpl")) {
            currentClass = currentClass.getSuperclass();
            if (currentClass == null) {
                Logger2.failWithType(sslSocket.getClass(), "No OpenSSLSocketImpl superclass of socket of type ");
                return null;
            }
        }
        return new OpenSslSocketAdapter(currentClass);
    }

    /**
     * Linear scan of the entries that returns the first whose code is equal, or null when none
     * matches; findSessionTypeByCode works the same way.
     */
    public static LauncherShortcut findModeByCode(String code) {
        EnumList entries = LauncherShortcut.entries;
        EnumIterator iterator = new EnumIterator(entries, 0);
        while (true) {
            if (iterator.hasNext()) {
                LauncherShortcut next = (LauncherShortcut) iterator.next();
                if (next.code.equals(code)) {
                    return next;
                }
            } else {
                return null;
            }
        }
    }

    public static TranscriptLanguage findSessionTypeByCode(String code) {
        EnumList entries = TranscriptLanguage.entries;
        EnumIterator iterator = new EnumIterator(entries, 0);
        while (true) {
            if (iterator.hasNext()) {
                TranscriptLanguage next = (TranscriptLanguage) iterator.next();
                if (next.code.equals(code)) {
                    return next;
                }
            } else {
                return null;
            }
        }
    }

    public static ConnectionSettings parsePlatformConfig(String str) {
        try {
            byte[] bytes = str.getBytes(TextCharsets.UTF_8);
            // The limit counts UTF-8 bytes, not characters, so 30000 three-byte characters make
            // 90000 bytes and are rejected.
            if (bytes.length > 65536) {
                Logger2.fail("Platform configuration too large");
                return null;
            }
            JSONObject config = new JSONObject(str);
            // The schema name must match exactly and schema_version, read through readLong, must
            // equal 1; any mismatch ends at the final failure below.
            if (ObjectUtils.areEqual(config.opt("schema"), "brironex.mobile-platform") && ObjectUtils.readLong(config, "schema_version", 1L) == 1) {
                // Both URLs must be these exact strings; even a trailing slash fails the equality
                // check.
                if (ObjectUtils.areEqual(config.opt("config_url"), "https://api.platform.example/mobile/platform-config") && ObjectUtils.areEqual(config.opt("api_base_url"), "https://api.platform.example")) {
                    JSONObject auth = ObjectUtils.requireObject("auth", config);
                    if (ObjectUtils.areEqual(auth.opt("type"), "brironex-session-v1") && ObjectUtils.readLong(auth, "binding_protocol_version", 1L) == 1) {
                        // Each known capability name is looked up. Absent or false is skipped and
                        // true is kept, but any non-Boolean value fails the whole parse, e.g.
                        // "mobile_binding": "yes". Keys not in capabilityNames are ignored.
                        JSONObject capabilities = ObjectUtils.requireObject("capabilities", config);
                        Iterable iterable = ConnectionSettings.capabilityNames;
                        ArrayList arrayList = new ArrayList();
                        Iterator it = iterable.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Object next = it.next();
                            Object opt = capabilities.opt((String) next);
                            if (opt == null || (opt instanceof Boolean)) {
                                if (ObjectUtils.areEqual(opt, Boolean.TRUE)) {
                                    arrayList.add(next);
                                }
                            } else {
                                Logger2.fail("Invalid platform capability");
                                return null;
                            }
                        }
                        Set capabilitySet = CollectionUtils.toSet(arrayList);
                        // Parsing fails unless mobile_binding is among the enabled capabilities.
                        if (!capabilitySet.contains("mobile_binding")) {
                            Logger2.fail("Domestic mobile binding unavailable");
                            return null;
                        }
                        JSONObject relay = ObjectUtils.requireObject("relay", config);
                        String nodeId = ObjectUtils.requireString(relay, "node_id", 32);
                        // node_id must start with a lowercase letter or digit, followed by up to
                        // 31 more of those or hyphens, so "relay-01" passes and "-relay" or
                        // "Relay" fails.
                        Pattern pattern = Pattern.compile("[a-z0-9][a-z0-9-]{0,31}");
                        if (pattern.matcher(nodeId).matches()) {
                            // display_name is trimmed before the length check, so a value of only
                            // spaces is rejected.
                            String displayName = StringUtils2.trim(ObjectUtils.requireString(config, "display_name", 128)).toString();
                            if (displayName.length() > 0) {
                                // hub and relay are each checked by parseApiBaseUrl; revision and
                                // deployment_id go through readLong and parseId.
                                return new ConnectionSettings(ObjectUtils.parseId(ObjectUtils.requireString(config, "deployment_id", 36)), ObjectUtils.readLong(config, "revision", 4294967295L), displayName, parseApiBaseUrl(ObjectUtils.requireObject("hub", config)), parseApiBaseUrl(relay), nodeId, capabilitySet);
                            }
                            Logger2.fail("Failed requirement.");
                            return null;
                        }
                        Logger2.fail("Failed requirement.");
                        return null;
                    }
                    Logger2.fail("Failed requirement.");
                    return null;
                }
                Logger2.fail("Failed requirement.");
                return null;
            }
            Logger2.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            // Any Throwable, including a JSONException from malformed input, reaches the caller
            // unchanged rather than wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Accepts an api_base_url only when protocol_version equals 1 and the URL names an origin with
     * no path. The input is compared with the built URL string minus one trailing slash, and the
     * built path must be exactly "/". A value with a path such as /api therefore fails.
     */
    public static String parseApiBaseUrl(JSONObject jSONObject) {
        String normalizedUrl;
        if (ObjectUtils.readLong(jSONObject, "protocol_version", 1L) == 1) {
            String baseUrl = ObjectUtils.requireString(jSONObject, "api_base_url", 1024);
            normalizedUrl = ObjectUtils.prepareUrl(baseUrl);
            UrlBuilder urlBuilder = new UrlBuilder(0);
            urlBuilder.parse(null, normalizedUrl);
            Endpoint2 httpUrl = urlBuilder.build();
            if (baseUrl.equals(StringUtils2.removeSuffix(httpUrl.urlString, "/")) && httpUrl.encodedPath().equals("/")) {
                return baseUrl;
            }
            Logger2.fail("Failed requirement.");
            return null;
        }
        Logger2.fail("Failed requirement.");
        return null;
    }

    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, Function0 onPositiveClick, DialogClickListener onNegativeClick, int flags) {
        // Bit 16 swaps the negative text for a string resource. Bit 32 drops the negative button,
        // bit 64 makes the dialog cancelable by back and outside touch, and bit 256 drops the
        // negative listener. For flags 96, only the positive button is shown and the dialog can be
        // cancelled.
        String string = (flags & 16) != 0 ? context.getString(2131755115) : negativeText;
        boolean z = (flags & 32) == 0;
        boolean z2 = (flags & 64) != 0;
        if ((flags & 256) != 0) {
            onNegativeClick = null;
        }
        MessageDialog messageDialog = new MessageDialog(context, 14);
        messageDialog.titleView.setText(title);
        messageDialog.setMessage(2131100754, message);
        messageDialog.setCancelable(z2);
        messageDialog.setCanceledOnTouchOutside(z2);
        if (!z) {
            MessageDialog.createButton(messageDialog, -2, string, false, new DialogButtonAction(messageDialog, onNegativeClick, 0), 12);
        }
        // The positive button's boolean is true exactly when no negative button was added.
        MessageDialog.createButton(messageDialog, -1, positiveText, true ^ z, new DialogButtonAction(messageDialog, onPositiveClick, 1), 8);
        messageDialog.show();
    }

    public AppImageLoader getSharedInstance(Context context) {
        AppImageLoader loader = sharedInstance;
        if (loader == null) {
            // Double-checked locking builds the loader only once, from the application context so
            // it does not hold on to an activity.
            synchronized (this) {
                loader = sharedInstance;
                if (loader == null) {
                    Context applicationContext = context.getApplicationContext();
                    RendererBuilder rendererBuilder = new RendererBuilder(applicationContext);
                    ((ArrayList) rendererBuilder.components).add(new LoaderComponent(0));
                    ((ArrayList) rendererBuilder.components).add(new BasicComponent());
                    LoaderComponent loaderComponent = new LoaderComponent(1);
                    DataUriFetcher imageLoader = new DataUriFetcher(new ContentHelper(), new TlsPinning());
                    ((ImageLoaderRegistry) loaderComponent.registry).registerLoader(imageLoader);
                    ((ArrayList) rendererBuilder.components).add(loaderComponent);
                    loader = rendererBuilder.build();
                    sharedInstance = loader;
                }
            }
        }
        return loader;
    }

    // Lets checked exceptions from JSON parsing pass through unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown as-is and no
        // RuntimeException value is ever returned.
        throw (T) thrown;
    }
}
