/*
 * Android and coroutine helpers the app calls from Java and Kotlin: the app language chosen in
 * the settings (stored in the "app_language" preferences, "system" for the device language) and a
 * context that uses it, theme attributes, colours and durations, observable state values, and
 * making, checking and cancelling coroutine scopes.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.util.TypedValue
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.isActive
import org.json.JSONObject

object AndroidUtils {
    private const val LANGUAGE_PREFERENCES = "app_language"
    private const val LANGUAGE_KEY = "language"
    private const val SYSTEM_LANGUAGE = "system"

    /** The language tag the app shows: the one chosen in the settings, else the device's. */
    @JvmStatic
    fun getPreferredLanguage(context: Context): String {
        val chosen = context.applicationContext.getSharedPreferences(LANGUAGE_PREFERENCES, 0)
            .getString(LANGUAGE_KEY, SYSTEM_LANGUAGE)
        return if (chosen.isNullOrEmpty() || chosen == SYSTEM_LANGUAGE) Locale.getDefault().toLanguageTag() else chosen
    }

    @JvmStatic
    fun currentLanguage(context: Context): String = getPreferredLanguage(context)

    /** The app language as the web pages get it. */
    @JvmStatic
    fun buildLanguageJson(context: Context): JSONObject = JSONObject().put("language", getPreferredLanguage(context))

    /** A context whose resources use the app language, for texts shown outside an activity. */
    @JvmStatic
    fun createLocalizedContext(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.forLanguageTag(getPreferredLanguage(context)))
        return context.createConfigurationContext(configuration)
    }

    /** The resolved value of a theme attribute, or null when the theme does not set it. */
    @JvmStatic
    fun resolveThemeAttribute(context: Context, attr: Int): TypedValue? {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value else null
    }

    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)

    @JvmStatic
    fun toHexString(value: Int): String = "0x" + Integer.toHexString(value)

    /** Milliseconds as minutes and seconds, "mm:ss". */
    @JvmStatic
    fun formatDuration(millis: Int): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    @JvmStatic
    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }

    @JvmStatic
    fun <T> wrapNullable(value: T): MutableStateFlow<T> = MutableStateFlow(value)

    @JvmStatic
    fun <T> createState(value: T): MutableStateFlow<T> = MutableStateFlow(value)

    @JvmStatic
    fun toScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    @JvmStatic
    fun isScopeActive(scope: CoroutineScope): Boolean = scope.isActive

    @JvmStatic
    fun cancelScope(scope: CoroutineScope) = scope.cancel()

    /** Cancels the scope's running jobs; the scope itself stays usable. */
    @JvmStatic
    fun cancelScopeChildren(scope: CoroutineScope) = scope.coroutineContext.cancelChildren()

    /** Runs block in a child scope and returns once it and every job it started have ended. */
    @JvmStatic
    suspend fun <R> collectSuspend(block: suspend CoroutineScope.() -> R): R = coroutineScope(block)

    /**
     * Emits every element of the channel to the collector. With consume the channel is cancelled
     * when collecting ends; without it the channel stays open for other receivers.
     */
    @JvmStatic
    suspend fun <T> collectAndClose(collector: FlowCollector<T>, channel: ReceiveChannel<T>, consume: Boolean) {
        if (consume) {
            collector.emitAll(channel)
        } else {
            for (element in channel) collector.emit(element)
        }
    }
}
