/*
 * The app-update check of the main screen. check asks the app service for the newest Android
 * release and publishes what the update dialog shows: a newer release than the installed version,
 * otherwise "up to date" or the failure when the user asked (force), and nothing for the quiet
 * startup check. A new check (or the activity's dismissAppUpdate) raises generation and cancels
 * the running job, so the answer of an older check is dropped.
 */
package ai.brironex.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import timber.log.Timber
import unnamed.ApiClients
import unnamed.DialogState
import unnamed.ErrorState
import unnamed.NoneState
import unnamed.ReleaseAvailable
import unnamed.UpToDateState
import unnamed.UpdateInfo

class UpdateViewModel(application: Application) : AndroidViewModel(application) {
    val checker = UpdateChecker(application, viewModelScope)

    companion object {
        /** Taken by the first main screen of the process, which runs the startup check. */
        @JvmField
        val startupCheckStarted = AtomicBoolean(false)
    }
}

class UpdateChecker(private val app: Application, private val scope: CoroutineScope) {
    var generation = 0
    var job: Job? = null
    val state = MutableStateFlow<DialogState>(NoneState)

    fun check(force: Boolean) {
        val current = ++generation
        job?.cancel()
        job = scope.launch {
            val next = try {
                val release = withContext(Dispatchers.IO) { latestRelease() }
                val installed = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
                when {
                    release != null && compareVersions(release.version, installed) > 0 -> ReleaseAvailable(release)
                    force -> UpToDateState
                    else -> NoneState
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Update check failed")
                ErrorState(force)
            }
            if (current == generation) state.value = next
        }
    }

    // Null when the service knows no release (204 or 404).
    private fun latestRelease(): UpdateInfo? {
        val request = Request.Builder().url(ApiClients.baseUrl(LATEST_RELEASE_URL)).build()
        ApiClients.baseClient.newCall(request).execute().use { response ->
            if (response.code == 204 || response.code == 404) return null
            check(response.isSuccessful) { "HTTP ${response.code}" }
            val json = JSONObject(response.body!!.string())
            return UpdateInfo(json.getString("version"), json.optString("notes"), json.optString("notes_format", "text"))
        }
    }

    companion object {
        const val LATEST_RELEASE_URL = "https://api.appservice.example/app/android/latest"

        /** Compares dotted version names part by part as numbers: 3.31.0 is newer than 3.30.4. */
        fun compareVersions(a: String, b: String): Int {
            val left = a.split('.').map { it.toIntOrNull() ?: 0 }
            val right = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(left.size, right.size)) {
                val diff = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
                if (diff != 0) return diff
            }
            return 0
        }
    }
}
