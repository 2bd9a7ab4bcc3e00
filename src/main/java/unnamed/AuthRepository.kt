/*
 * A process-wide singleton that decides whether the user counts as signed in, obtains app
 * credentials, turns stored account JSON into display info and runs scan-code login. Login first
 * checks that no recording session is running and that GLOBAL app credentials exist, registering
 * via registerApp if not. It then parses the auid from the token, calls the login API and
 * validates the tokens and identity. Finally it commits the account under SecureStorage.lock,
 * but only if the config gateway captured at the start is still current and no recording has
 * begun. Domestic registration is serialized by registerMutex.
 */
package unnamed

import ai.brironex.R
import ai.brironex.data.remote.model.DeviceInfo
import ai.brironex.data.remote.model.BrironexUser
import ai.brironex.data.remote.model.ScanCodeLoginRequest
import android.os.Build
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * 认证仓库：应用注册、扫码登录与当前用户信息查询
 */
class AuthRepository {
    
    companion object {
        @Volatile
        private var instance: AuthRepository? = null
        
        fun getInstance(): AuthRepository {
            return instance ?: synchronized(this) {
                instance ?: AuthRepository().also { instance = it }
            }
        }
    }
    
    private val authApi = ApiClients.authApi
    /**
     * Used only by ensureAppRegistered; a waiting caller re-checks the stored CN credentials after
     * it acquires the lock.
     */
    private val registerMutex = Mutex()
    private val moshi = ApiClients.getMoshi()
    
    // ── 认证状态查询 ──
    
    /**
     * 快速检查是否持有认证凭证
     */
    fun hasCredentials(): Boolean {
        // 已选中工作区时直接视为已认证
        if (SecureStorage.getConfig().currentAccount.activeAccountId != null) {
            // A selected workspace counts as authenticated without any token checks.
            return true
        }

        // 否则当前账号需同时具备 access token、hsoNumber 与 refresh token
        val accessToken = synchronized(SecureStorage.lock) {
            // Each read takes the monitor separately, so the access and refresh tokens can come
            // from different snapshots if the account changes between the two reads.
            SecureStorage.resolveAccount()?.accessToken
        }
        if (accessToken.isNullOrEmpty()) return false
        val hsoNumber = SecureStorage.getHsoNumber()
        if (hsoNumber.isNullOrEmpty()) return false
        val snapshotToken = synchronized(SecureStorage.lock) {
            SecureStorage.resolveAccount()?.refreshToken
        }
        return !snapshotToken.isNullOrEmpty()
    }

    /**
     * 确保国内应用已完成注册并写入 appId/appKey。
     */
    suspend fun ensureAppRegistered() {
        registerMutex.withLock {
            // Already registered: leave the lock without a network call.
            if (SecureStorage.loadCredentials(AccountScope.CN) != null) return@withLock

            val response = ApiClients.domesticAuthApi.registerApp(
                System.currentTimeMillis().toString(),
                UUID.randomUUID().toString()
            )
            val data = response.data
            if (response.isSuccess && data != null) {
                SecureStorage.saveCredentials(data.appId, data.appKey)
                return@withLock
            }

            // Throws IllegalStateException to the caller; unlike registerApp, this method does not
            // wrap failures in a Result, and API exceptions propagate too.
            error("Domestic app registration failed")
        }
    }
    
    /**
     * 解析用户信息
     */
    fun parseUserInfo(info: AccountRecord): AuthUser? {
        // An account with no stored user JSON yields null.
        val userInfoStr = info.profile ?: return null

        return try {
            val user = moshi.adapter(BrironexUser::class.java).fromJson(userInfoStr)
            if (user == null) return null
            val auid = user.auid
            // Rejects JSON that belongs to another account by comparing string forms, e.g. auid 42
            // matches record auid "42". A null auid in the JSON skips the check.
            if (auid != null && auid.toString() != info.accountId) return null
            
            // 转换为 AuthUser
            val displayName = user.nickname.takeIf { !it.isNullOrEmpty() } 
                ?: user.realname.takeIf { !it.isNullOrEmpty() } 
                ?: AppProvider.getContext().getString(R.string.user_default_name)
            val avatarUrl = user.profileImageUrl
            // The email is trimmed, and a blank result becomes null.
            val email = user.favoriteEmail?.trim()?.takeIf { it.isNotEmpty() }
            // The display name falls back from nickname to realname to the localized default;
            // empty strings are skipped at each step.
            AuthUser(displayName, avatarUrl, email)
        } catch (e: Exception) {
            // Any parse or lookup failure is logged and treated as no user info.
            Timber.e(e, "Failed to parse user info")
            null
        }
    }
    
    /**
     * 获取当前用户信息
     */
    fun currentUserInfo(): AuthUser? {
        // 已选中工作区
        val legacyAuid = SecureStorage.getConfig().currentAccount.activeAccountId
        // In workspace mode only the legacy account name is known, so avatar and email are null.
        // The result is null if no legacy account id matches.
        if (legacyAuid != null) {
            val legacyAccount = (SecureStorage.getLegacyStore().accounts as List<ProfileEntry>).firstOrNull {
                it.id == legacyAuid 
            }
            return legacyAccount?.let { 
                AuthUser(it.name, null, null) 
            }
        }
        
        // 当前账号
        val info = SecureStorage.resolveAccount()
        // This read does not take SecureStorage.lock.
        return info?.let { parseUserInfo(it) }
    }
    
    // ── 注册相关 ──
    
    /**
     * 注册应用认证凭证
     */
    suspend fun registerApp(): Result<Unit> {
        return try {
            val response = authApi.registerApp(
                System.currentTimeMillis().toString(),
                UUID.randomUUID().toString()
            )
            
            if (response.isSuccess) {
                // A success response without data still counts as a failure.
                val data = response.data ?: return Result.failure(Exception("Empty registration data"))
                val appId = data.appId
                val appKey = data.appKey
                // A null appId or appKey removes the stored key instead of leaving a stale value.
                // Each key is written under its own lock acquisition.
                synchronized(SecureStorage.lock) {
                    if (appId != null) {
                        SecureStorage.getMmkv().encode("app_id", appId)
                    } else {
                        SecureStorage.getMmkv().removeValueForKey("app_id")
                    }
                }
                synchronized(SecureStorage.lock) {
                    if (appKey != null) {
                        SecureStorage.getMmkv().encode("app_key", appKey)
                    } else {
                        SecureStorage.getMmkv().removeValueForKey("app_key")
                    }
                }
                Result.success(Unit)
            } else {
                // The server message is preferred and a generic text is the fallback.
                Result.failure(Exception(response.msg ?: "App registration failed"))
            }
        } catch (e: Exception) {
            Timber.e(e, "App registration failed")
            Result.failure(e)
        }
    }
    
    // ── 登录相关 ──
    
    /**
     * Scan-code sign-in that binds the phone: the signed-in account becomes its personal account.
     */
    suspend fun loginWithToken(token: String): Result<AccountRecord> = scanCodeLogin(token).mapCatching { record ->
        SecureStorage.getConfig().setLocalAccount(record.accountId, record.region) {}
        record
    }

    /**
     * 扫码登录
     * 尝试注册应用、调用登录 API、持久化新凭证，并返回绑定成功的 [AccountRecord]。
     *
     * @param token 扫码获取的登录授权码
     * @return 包含已绑定真实 auid 的 [AccountRecord]
     */
    suspend fun scanCodeLogin(
        token: String
    ): Result<AccountRecord> {
        // This captures the config gateway before any suspension, so the commit step can detect
        // that the config was replaced during the network calls.
        val writeGateway = SecureStorage.getConfig().currentAccount
        val identityCommitted = try {
            // Recording is checked again at commit time, because a session can start while login
            // is suspended.
            if (RecordingController.isSessionRunning) {
                error("Finish recording before adding an account")
            }

            // 1. Ensure the app has registered.
            val hasAppCredentials = SecureStorage.loadCredentials(
                AccountScope.GLOBAL
            ) != null
            // Only GLOBAL-scope credentials are checked here; if registration fails, its exception
            // is returned directly.
            if (!hasAppCredentials) {
                Timber.d("App not registered, registering...")
                val registerResult = registerApp()
                if (registerResult.isFailure) {
                    return Result.failure(
                        registerResult.exceptionOrNull()
                            ?: Exception("App registration failed")
                    )
                }
                Timber.d("App registered successfully")
            } else {
                Timber.d("App already registered")
            }

            // 2. Extract the real auid from token at this boundary.
            val realAuid = Validation.parseAuidFromToken(token)
            if (realAuid.isNullOrEmpty()) {
                return Result.failure(
                    Exception("Failed to parse auid from token")
                )
            }
            // The auid must parse as a Long, e.g. "12345" gives 12345, while "abc" returns a
            // failure naming the bad value.
            val auidLong = realAuid.toLongOrNull()
            if (auidLong == null) {
                return Result.failure(Exception("Invalid auid format: $realAuid"))
            }

            // 3. Build the login request.
            val deviceInfo = DeviceInfo(
                "",
                "",
                "",
                "",
                1,
                Build.BRAND,
                Build.SUPPORTED_ABIS.firstOrNull() ?: "",
                "",
                "Android",
                Build.VERSION.RELEASE,
                "model=${Build.MODEL}"
            )

            val loginRequest = ScanCodeLoginRequest(
                auidLong,
                token,
                deviceInfo
            )

            Timber.d("Calling scan code login API...")
            val response = authApi.scanCodeLogin(loginRequest)

            if (!response.isSuccess) {
                return Result.failure(
                    Exception(response.msg ?: "Login failed")
                )
            }

            val loginData = response.data
                ?: return Result.failure(Exception("Empty response data"))

            // Throwing here reaches the catch below, so the error is logged and returned as a
            // failure.
            if (loginData.accessToken.isNullOrBlank() ||
                loginData.refreshToken.isNullOrBlank()
            ) {
                throw IllegalArgumentException("Incomplete account credentials")
            }
            val returnedUser = loginData.brironexUser
            if (returnedUser != null) {
                val returnedAuid = returnedUser.auid
                // A server user whose auid differs from the token's auid is refused. A null server
                // auid skips the check.
                if (returnedAuid != null && returnedAuid.toLong() != auidLong) {
                    throw IllegalArgumentException("Account identity mismatch")
                }
            }
            // This serializes with the same adapter that parseUserInfo uses to read userInfo back.
            val userInfoJson = returnedUser?.let { user ->
                moshi.adapter(BrironexUser::class.java).toJson(user)
            }
            val identifiedRecord = AccountRecord(
                accountId = realAuid,
                accessToken = loginData.accessToken,
                refreshToken = loginData.refreshToken,
                profile = userInfoJson
            )
            // If the coroutine was cancelled during the API call, this throws before anything is
            // written, and the catch rethrows the cancellation.
            coroutineContext.ensureActive()

            var committedIdentity = false
            // The gateway check, the recording check and the write share one monitor hold, so no
            // account switch or storage write under the same monitor can interleave.
            synchronized(SecureStorage.lock) {
                if (SecureStorage.getConfig().isCurrent(writeGateway) &&
                    RecordingController.isSessionRunning.not()
                ) {
                    val legacyStore = SecureStorage.getLegacyStore()
                    val existingAccount = legacyStore.getWorkspaceAccount(
                        realAuid,
                        AccountScope.GLOBAL
                    )
                    // If the response had no user, the existing record's userInfo is kept, so the
                    // stored profile is not erased.
                    legacyStore.saveAccount(
                        identifiedRecord.copy(
                            profile = userInfoJson
                                ?: existingAccount?.profile
                        ),
                        false
                    )
                    // This is true only when the stored selection already points at this auid in
                    // GLOBAL scope with no workspace, meaning the active account itself was just
                    // rewritten; only then is the version bumped.
                    val plainWorkspaceActive =
                        writeGateway.activeAccountId == null &&
                            writeGateway.personalId == realAuid &&
                            writeGateway.scope == AccountScope.GLOBAL
                    if (plainWorkspaceActive) {
                        SecureStorage.bumpVersion()
                    }
                    committedIdentity = true
                }
            }
            if (!committedIdentity) {
                // Caught below, so a stale gateway or a running recording returns a failure after
                // nothing was saved.
                error("Account changed or recording in progress")
            }
            identifiedRecord
        } catch (exception: Exception) {
            // Cancellation propagates instead of becoming a Result.
            if (exception is CancellationException) throw exception
            Timber.e(exception, "Scan code login failed")
            return Result.failure(exception)
        }

        // The success value is the record that was built from the login response, not the merged
        // copy that was saved.
        return Result.success(identityCommitted)
    }
}
