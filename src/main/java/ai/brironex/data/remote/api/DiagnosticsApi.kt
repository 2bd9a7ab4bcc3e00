/*
 * Declares a Retrofit multipart POST that sends one diagnostics file together with the user's auid
 * as a separate text part.
 */
package ai.brironex.data.remote.api

import ai.brironex.data.remote.model.DiagnosticsUploadResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Upload Android local diagnostics to the backend.
 * POST api/v1/user-error-logs
 */
interface DiagnosticsApi {

    /**
     * Retrofit requires an unnamed part to be a MultipartBody.Part, which carries its own form
     * name and filename. The caller must build both parts.
     */
    @Multipart
    @POST("api/v1/user-error-logs")
    suspend fun uploadUserErrorLogs(
        @Part("auid") auid: RequestBody,
        @Part file: MultipartBody.Part
    ): DiagnosticsUploadResponse
}
