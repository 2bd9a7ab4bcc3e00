package ai.brironex.data.remote.api

import ai.brironex.data.remote.model.SyncUploadResponse
import ai.brironex.data.sync.CaptureUploadReceipt
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Tag
import unnamed.AuthRequestContext

/**
 * Content sync / upload API.
 */
interface SyncApi {

    /**
     * Upload local content to the backend as a cloud note.
     * POST mobile/content/upload
     */
    @Multipart
    @POST("mobile/content/upload")
    suspend fun uploadContent(
        @Part("uuid") noteId: RequestBody,
        @Part("content_type") contentType: RequestBody,
        @Part("title") title: RequestBody,
        @Part("created_at") createdDate: RequestBody,
        @Part("updated_at") modifiedDate: RequestBody,
        @Part("note_content") document: RequestBody?,
        @Part file: MultipartBody.Part?,
        @Part("language") language: RequestBody? = null,
        @Part("smart_correction") smartCorrection: RequestBody? = null,
        @Part("recording_mode") recordingMode: RequestBody? = null,
        @Part("target_desktop_device_id") targetDesktopDeviceId: RequestBody? = null,
        @Part("target_folder_id") targetFolderId: RequestBody? = null,
        /**
         * Optional auth identity attached to this request as a tag.
         */
        @Tag authContext: AuthRequestContext? = null,
        @Part("file_created_at") recordingStartedAt: RequestBody? = null,
        @Part("file_modified_at") recordingFinishedAt: RequestBody? = null
    ): Response<SyncUploadResponse>

    /**
     * Query upload status for a single content item by its local UUID.
     * GET mobile/content/upload-status?uuid={uuid}
     */
    @GET("mobile/content/upload-status")
    suspend fun uploadStatus(
        @Query("uuid") uuid: String,
        @Tag auth: AuthRequestContext
    ): CaptureUploadReceipt
}
