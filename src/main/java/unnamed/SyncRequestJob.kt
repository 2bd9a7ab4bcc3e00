/*
 * Resolves the desktop device id from the settings, relay manager and account, then registers that
 * id with the relay client and returns the client's result unchanged.
 */
package unnamed

internal class SyncRequestJob(
    private val relayClient: RelayClient,
    private val settings: ConnectionSettings,
    private val relayManager: RemoteAccess,
    private val accountManager: AccountManager,
    private val account: Account,
) {

    suspend fun run(): Any? {
        val deviceId: String = RemoteAccess.resolveDesktopDeviceId(
            this.settings,
            this.relayManager,
            this.accountManager,
            this.account,
        )
        return this.relayClient.registerDesktop(deviceId)
    }
}
