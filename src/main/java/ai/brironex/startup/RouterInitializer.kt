/*
 * Installs a DefaultRootUriHandler for the brironex scheme and app host as the router's root handler,
 * then logs through the tree planted by TimberInitializer.
 */
package ai.brironex.startup

import android.content.Context
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultRootUriHandler
import androidx.startup.Initializer
import unnamed.Logger4

/**
 * App Startup initializer for the WMRouter URI routing framework.
 *
 * Sets up [DefaultRootUriHandler] with the default scheme `brironex` and
 * host `app`.
 *
 * Dependencies: [TimberInitializer]
 */
class RouterInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        // The context passed in goes straight to the root handler.
        Router.init(DefaultRootUriHandler(context, "brironex", "app"))
        Logger4.logger.debug("WMRouter initialized via App Startup")
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        TimberInitializer::class.java
    )
}
