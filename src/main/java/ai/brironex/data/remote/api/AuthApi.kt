package ai.brironex.data.remote.api

import ai.brironex.data.remote.model.ApiResponse
import ai.brironex.data.remote.model.AppRegisterData
import ai.brironex.data.remote.model.ScanCodeLoginData
import ai.brironex.data.remote.model.ScanCodeLoginRequest
import ai.brironex.data.remote.model.TokenRefreshData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Auth / session API.
 */
interface AuthApi {

    /**
     * Register this client with the backend.
     * GET app/register
     */
    @GET("app/register")
    suspend fun registerApp(
        @Header("timestamp") timestamp: String,
        @Header("requestid") requestId: String
    ): ApiResponse<AppRegisterData>

    /**
     * Login result after scanning a QR code.
     * POST auth/scan-code/login
     */
    @POST("auth/scan-code/login")
    suspend fun scanCodeLogin(
        @Body request: ScanCodeLoginRequest
    ): ApiResponse<ScanCodeLoginData>

    /**
     * Exchange refresh token for new tokens.
     * POST token/refresh_token
     *
     * X-Authorization carries the refresh token.
     */
    @POST("token/refresh_token")
    suspend fun refreshToken(
        @Header("X-Authorization") refreshToken: String,
        @Header("appid") appId: String,
        @Header("auid") auid: String,
        @Header("requestid") requestId: String,
        @Header("timestamp") timestamp: String,
        @Header("signature") signature: String,
        @Header("Accept") accept: String = "application/json"
    ): Response<ApiResponse<TokenRefreshData>>
}
