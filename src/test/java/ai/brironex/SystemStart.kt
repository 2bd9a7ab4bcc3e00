package ai.brironex

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import unnamed.Account
import unnamed.InstanceCache
import timber.log.Timber
import unnamed.Logger4
import unnamed.SecureStorage
import unnamed.TokenManager

/**
 * The step of a process start that Robolectric leaves out (robolectric/robolectric#8461): the
 * system creates the manifest's content providers - here androidx.startup's
 * InitializationProvider, which runs the app's initializers - before Application.onCreate.
 */
object SystemStart {
    fun installProviders(app: Application) {
        // Robolectric keeps static state between tests of one class; a new process starts with
        // none of what the initializers set up.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // The process lifecycle too: no activity started yet, and no observer of an earlier app.
        val process = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
        for (name in listOf("startedCounter", "resumedCounter")) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(process, 0)
        }
        for (name in listOf("pauseSent", "stopSent")) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(process, true)
        }
        ProcessLifecycleOwner::class.java.getDeclaredField("registry").apply { isAccessible = true }.set(process, LifecycleRegistry(process))
        InstanceCache.instances.clear()
        TokenManager.tokenState.value = null
        Timber.uprootAll()
        Logger4.trees.clear()
        SecureStorage.mmkv = null
        // The account selection too: a new process reads none from its new storage.
        if (SecureStorage.lazyConfig.isInitialized()) SecureStorage.getConfig().accountState.value = Account(0L, null)
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (provider in packageInfo.providers.orEmpty()) {
            val info = app.packageManager.getProviderInfo(ComponentName(app, provider.name), PackageManager.GET_META_DATA)
            (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, info)
        }
    }
}
