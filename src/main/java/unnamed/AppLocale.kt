/*
 * Applies the app language stored in the "app_language" preferences (AndroidUtils) to the
 * application's locales, and describes it for the settings page.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import org.json.JSONObject

object AppLocale {
    /** "system" (or nothing stored) follows the device; any other preference becomes the app locale. */
    fun apply(context: Context) {
        val preference = preference(context)
        AppCompatDelegate.setApplicationLocales(
            if (preference == "system") LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(preference)
        )
    }

    /** The stored preference and the language the app shows with it. */
    fun settingsJson(context: Context): JSONObject =
        AndroidUtils.buildLanguageJson(context).put("preference", preference(context))

    private fun preference(context: Context): String =
        context.applicationContext.getSharedPreferences("app_language", 0).getString("language", "system") ?: "system"
}
