/*
 * Declares a Retrofit DELETE that unbinds the current mobile device and returns the raw response,
 * so the caller reads the status itself.
 */
package ai.brironex.data.remote.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Tag
import unnamed.AuthRequestContext

/**
 * Current-device unbind for personal space.
 *
 * Endpoint:
 *   DELETE user/mobile-devices/current
 */
interface PersonalDeviceUnbindApi {

    /**
     * The context is attached as a request tag that can be read from the OkHttp Request by its
     * type. It is not sent in the request.
     */
    @DELETE("user/mobile-devices/current")
    suspend fun unbind(@Tag context: AuthRequestContext): Response<ResponseBody>
}
