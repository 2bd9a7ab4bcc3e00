/*
 * CamcorderProfileProvider combines CamcorderProfile lookups, an auth-token fetch and JSON helpers
 * in one class, and its kind value only affects toString. fetchAuthToken checks the status from
 * TokenManager, loads credentials and reads an expiry from the token (its parseLocation and
 * toIntOrNull now stand in LocationParser). readData drains a source into a buffered body and
 * always closes the source.
 */
package unnamed

import okio.Buffer
import android.media.CamcorderProfile
import java.util.TreeSet
import org.json.JSONObject

class CamcorderProfileProvider(val kind: Int) : Converter<EncodableParameterSet>, ProfileSource<EncodableParameterSet>, SupertypeB<EncodableVideoProfileProxy>, Mapper<EncodableParameterSet>, ProfileQuery
{
    override fun newSortedSet(): TreeSet<String?> = TreeSet()

    override fun getProfile(cameraId: Int, quality: Int): CamcorderProfile? = CamcorderProfile.get(
        cameraId,
        quality
    )

    // Missing credentials also raise authentication_required; otherwise the result combines the
    // credentials, the stored device id and the derived expiry.
    suspend fun fetchAuthToken(): DeviceInfo2
    {
        // Only the statuses not listed here leave a usable session.
        when (TokenManager.awaitStatus().ordinal)
        {
            0, 2, 4 ->
                throw ServiceException("authentication_required")

            5 ->
                throw ServiceException("auth_refresh_failed")
        }
        val credentials = TokenManager.loadCredentials()
            ?: throw ServiceException("authentication_required")
        // The expiry is the exp seconds read from the JSON in the token's second '.'-separated
        // segment, times 1000, so exp 1000 gives 1000000 ms. Any failure along the way, such as a
        // missing segment, a bad encoding or no exp, yields null instead of an error.
        val expiresAtMs = runCatching {
            StringUtils
                .split(credentials.token, '.')
                .getOrNull(1)
                ?.let(ContentHelper::decodeBase64)
                ?.toUtf8String()
                ?.let(::JSONObject)
                ?.getLong("exp")
                ?.times(1000)
        }.getOrNull()
        return DeviceInfo2(
            userId = credentials.userId,
            token = credentials.token,
            deviceId = SecureStorage.getOrCreateDeviceId(),
            expiresAtMs = expiresAtMs,
            deviceName = credentials.deviceName(),
        )
    }

    override fun hasProfile(cameraId: Int, quality: Int): Boolean = CamcorderProfile.hasProfile(
        cameraId,
        quality
    )

    // The unsynchronized read covers the common case. The second read under the lock stops two
    // racing threads from each creating an AuthRepository.
    fun getInstance(): AuthRepository
    {
        val current = AuthRepository.instance
        if (current == null)
        {
            synchronized(AuthRepository) {
                var created = AuthRepository.instance
                if (created == null)
                {
                    created = AuthRepository()
                    AuthRepository.instance = created
                }
                return created
            }
        }
        return current
    }

    fun isBlank(str: CharSequence): Boolean = false

    companion object
    {
        @JvmField
        var instance: CamcorderProfileProvider? = null

        @JvmField
        val KIND_1 = CamcorderProfileProvider(1)

        @JvmField
        val KIND_2 = CamcorderProfileProvider(2)

        @JvmField
        val KIND_3 = CamcorderProfileProvider(3)

        @JvmField
        val KIND_4 = CamcorderProfileProvider(4)

    }

    // The source is closed in finally, so it is released even when reading fails; the body keeps
    // the media type and the declared content length.
    override fun readData(source: JsonSource): BufferedBody = try
    {
        val buffer = Buffer()
        source.source().readAllInto(buffer)
        val mediaType = source.mediaType()
        val contentLength = source.contentLength()
        BufferedBody(mediaType, contentLength, buffer, 1)
    }
    finally
    {
        source.close()
    }

    // Kinds other than 3 and 16 fall back to the default Object string.
    override fun toString(): String = when (kind)
    {
        3 -> "coil.request.NullRequestData"
        16 -> "SharingStarted.Lazily"
        else -> super.toString()
    }
}
