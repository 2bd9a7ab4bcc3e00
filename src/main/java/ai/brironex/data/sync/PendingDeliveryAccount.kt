/*
 * Returns the stored account for receipt delivery only when the caller is active, the user id is
 * non-blank, the stored account has no credential and the network is available; otherwise it
 * returns null.
 */
package ai.brironex.data.sync

private suspend fun NoteSyncService.pendingDeliveryAccount(
    isActive: Boolean,
    userId: String?,
): Account? {
    val expected = (context as? ActivityContext2)?.settings
    val account = SecureStorage.getConfig().account()
    if (isActive &&
        userId != null &&
        !userId.isBlank() &&
        account.credential == null &&
        dependencies.isNetworkAvailable()
    ) {
        // A request pinned by the app context has to match the stored account's request.
        if (expected != null && expected != InstanceCache.requestFromConfig(account)) return null
        return account
    }
    return null
}
