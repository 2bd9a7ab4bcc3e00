/*
 * Chooses the WebView provider once, when the class loads. If the support boundary classes can be
 * reached, a proxy of the boundary factory interface is built over the obtained invocation handler
 * and wrapped in ViewCompatHelper. Otherwise FallbackProvider is used.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class WebViewProviderLoader {
    public static final WebViewProvider provider;

    static {
        WebViewProvider fallbackProvider;
        loadProvider:
        {
            InvocationHandler chromeInvocationHandler;
            try {
                chromeInvocationHandler = CoroutineLauncher.createInvocationHandler();
            } catch (IllegalAccessException e) {
                // Any other reflection failure is wrapped in a RuntimeException, which makes class
                // initialization fail so that later uses of this class also raise errors.
                throw new RuntimeException(e);
            } catch (InvocationTargetException e2) {
                throw new RuntimeException(e2);
            } catch (ClassNotFoundException e3) {
                // No WebView support boundary classes are available.
                fallbackProvider = new FallbackProvider();
                break loadProvider;
            } catch (NoSuchMethodException e4) {
                throw new RuntimeException(e4);
            }
            fallbackProvider = new ViewCompatHelper((WebViewProviderFactoryBoundaryInterface) MathUtils.createProxy(WebViewProviderFactoryBoundaryInterface.class, chromeInvocationHandler), 26);
        }
        provider = fallbackProvider;
    }
}
