/*
 * Starts the image pipeline once at app start through Fresco.initialize, which loads the native
 * code or installs the fallback loader, sets up the image pipeline factory and the drawee
 * controllers; a second call only logs Fresco's own warning.
 */
package ai.brironex.startup

import android.content.Context
import androidx.startup.Initializer
import com.facebook.drawee.backends.pipeline.Fresco
import unnamed.Logger4

/**
 * App Startup initializer for the Fresco image loading library.
 *
 * Dependencies: [TimberInitializer]
 */
class FrescoInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        Fresco.initialize(context)
        Logger4.logger.debug("Fresco initialized via App Startup")
    }

    /**
     * TimberInitializer is listed as a dependency, so its file log tree is planted before the
     * debug message at the end of create.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        TimberInitializer::class.java
    )
}
