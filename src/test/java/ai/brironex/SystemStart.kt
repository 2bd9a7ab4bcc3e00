package ai.brironex

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager

/**
 * The step of a process start that Robolectric leaves out (robolectric/robolectric#8461): the
 * system creates the manifest's content providers - here androidx.startup's
 * InitializationProvider, which runs the app's initializers - before Application.onCreate.
 */
object SystemStart {
    fun installProviders(app: Application) {
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (provider in packageInfo.providers.orEmpty()) {
            val info = app.packageManager.getProviderInfo(ComponentName(app, provider.name), PackageManager.GET_META_DATA)
            (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, info)
        }
    }
}
