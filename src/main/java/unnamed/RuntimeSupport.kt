/*
 * Process-wide runtime pieces the Application sets up: its coroutine scope, observable state
 * values, and the process lifecycle that foreground tracking observes.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

object RuntimeSupport {
    @JvmStatic
    fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    @JvmStatic
    fun <T> createState(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)

    /**
     * Starts the process lifecycle (once per process) so that observers added to the process
     * lifecycle owner see the app move between foreground and background.
     */
    @JvmStatic
    fun initialize(context: Context) {
        AppInitializer.getInstance(context).initializeComponent(ProcessLifecycleInitializer::class.java)
    }
}
