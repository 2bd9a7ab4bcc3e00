/*
 * A stored mobile (workspace) account: its platform, subject, display name, session tokens and
 * device ids. Its id is the fingerprint (64 hex characters, the form that the active account's key
 * takes in InstanceCache and the account switch) of its platform and its subject id, or its
 * session id when the platform gave no subject.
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
    val id: String? get() = TlsPinning.fingerprintOf(config.configUrl, subjectId ?: tokens.sessionId.orEmpty())
    val name: String? get() = displayName
}
