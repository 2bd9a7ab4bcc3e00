/*
 * Several platform helpers in one class. It recognises Play services Conscrypt sockets and climbs
 * their class hierarchy to OpenSSLSocketImpl to build an adapter. (The platform configuration
 * check moved to DomesticPlatformConfigParser.) It also looks up two enums by code, shows a
 * confirm dialog driven by flag bits, and lazily builds one shared image loader.
 */
package unnamed;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function0;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

public final class ConscryptPlatform implements SocketSupport, SocketPolicy, CoroutineContext.Key, LoaderProvider, PlatformHelper {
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

    public static void showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, Function0 onPositiveClick, DialogClickListener onNegativeClick, int flags) {
        // Bit 16 swaps the negative text for a string resource. Bit 32 adds the negative button,
        // bit 64 makes the dialog cancelable by back and outside touch, and bit 256 drops the
        // negative listener. For flags 96, both buttons are shown and the dialog can be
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
        // The positive button's boolean is true exactly when the negative button was added.
        MessageDialog.createButton(messageDialog, -1, positiveText, true ^ z, new DialogButtonAction(messageDialog, onPositiveClick, 1), 8);
        messageDialog.show();
    }

    public AppImageLoader getSharedInstance(Context context) {
        AppImageLoader loader = sharedInstance;
        if (loader == null) {
            // Double-checked locking builds the loader only once, from the application context so
            // it does not hold on to an activity.
            synchronized (ConscryptPlatform.class) {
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
