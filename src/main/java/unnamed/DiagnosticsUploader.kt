/*
 * Checks the user's feedback text, packs it with local logs into a zip, and uploads the zip and
 * the workspace code as a multipart request, returning the outcome as a Result. The two input
 * checks return failures directly. Everything after them runs inside runCatching, so archive
 * errors, network errors and a rejected response also become Result.failure and are logged once in
 * onFailure. The zip file is deleted whether or not the upload succeeds, so no archive is left
 * behind after the call.
 */
package unnamed

import ai.brironex.R
import android.content.Context
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

class DiagnosticsUploader(private val appContext: Context) {
    suspend fun submit(description: String): Result<Unit> {
        // Text that is blank becomes empty after trim and is rejected; longer text is cut to its
        // first 10000 characters.
        val text = description.trim().take(10000)
        if (text.isEmpty()) {
            return Result.failure(IllegalArgumentException(appContext.getString(R.string.diagnostics_feedback_required)))
        }

        val auid = SecureStorage.getWorkspaceCode()
        // Without a stored workspace code the upload cannot be tied to a user, so it fails before
        // any archive is built.
        if (auid == null || auid.isBlank()) {
            return Result.failure(IllegalStateException("用户尚未绑定，无法上传诊断日志"))
        }

        return runCatching {
            val zip = FeedbackExporter.createFeedbackZip(appContext.applicationContext, auid, text)
            val zipFile = zip.file
            try {
                val zipSizeBytes = zipFile.length()
                val startedAt = System.currentTimeMillis()
                Timber.i(
                    """
                    开始上传诊断日志
                    auid=$auid
                    log_file_count=${zip.logFileCount}
                    zip_size_bytes=$zipSizeBytes
                    zip_path=${zipFile.absolutePath}
                    """.trimIndent(),
                )
                val auidBody = auid.toRequestBody("text/plain".toMediaTypeOrNull())
                val zipBody = MultipartBody.Part.createFormData(
                    "file",
                    zipFile.name,
                    zipFile.asRequestBody("application/zip".toMediaTypeOrNull()),
                )
                val response = ApiClients.lazyService22.uploadUserErrorLogs(auidBody, zipBody)
                // The request can succeed while the API still reports failure; any code other than
                // 0 becomes an exception carrying the server message or a fallback text.
                if (response.code != 0) {
                    throw IllegalStateException(response.message ?: "诊断日志上传失败")
                }
                Timber.i(
                    """
                    诊断日志上传成功
                    elapsed_ms=${System.currentTimeMillis() - startedAt}
                    zip_size_bytes=$zipSizeBytes
                    """.trimIndent(),
                )
            } finally {
                // Runs after success or failure, so the temporary archive never stays on disk.
                zipFile.delete()
            }
        }.onFailure { throwable ->
            Timber.w(
                throwable,
                """
                诊断日志上传失败
                reason=${throwable.message.orEmpty()}
                """.trimIndent(),
            )
        }
    }
}
