/*
 * A stored mobile (workspace) account: its platform, subject, display name, session tokens and
 * device ids. Its id is the subject id, or the session id when the platform gave no subject.
 */
package unnamed

data class ProfileEntry(
    @JvmField val config: PlatformConfig,
    @JvmField val subjectId: String?,
    @JvmField val displayName: String?,
    @JvmField val tokens: Session2,
    @JvmField val mobileDeviceId: String?,
    @JvmField val initialDesktopId: String?,
) {
    val id: String? get() = subjectId ?: tokens.sessionId
    val name: String? get() = displayName
}
