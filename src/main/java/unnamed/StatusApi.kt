package unnamed

/**
 * Whether the app holds credentials, as screens check it before they build. [session] keeps the
 * last answer of [AuthRepository.hasCredentials]; refresh() reads it again, so a screen refreshes
 * before it checks and sees the current state.
 */
object StatusApi {

    class Session {
        @Volatile
        var credentials = false

        fun refresh() {
            credentials = AuthRepository.getInstance().hasCredentials()
        }
    }

    @JvmField
    val session = Session()

    @JvmStatic
    fun hasCredentials(): Boolean = session.credentials
}
