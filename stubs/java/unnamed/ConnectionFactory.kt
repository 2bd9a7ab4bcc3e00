/*
 * Stand-in for the mobile platform's token refresh (ConnectionFactory.refresh, which the first
 * commit hands to each AuthSession): the platform's sign-in service, whose endpoints appear nowhere
 * in the code and which is not on this machine. This plain stand-in refuses every refresh, so a
 * mobile session whose access token runs out within a minute fails its renewal (AuthSession.acquire)
 * as a refused refresh does.
 */
package unnamed

class ConnectionFactory : SessionInvoker {
    override suspend fun invoke(settings: PlatformConfig, session: Session2, requestId: String): Session2 =
        throw ApiException(503, "PLATFORM_REFRESH_UNAVAILABLE")
}
