/*
 * Opens the encrypted secure store once per process and moves a saved account into the account
 * store. MMKV.initialize always runs, but later calls return early once SecureStorage.mmkv is set.
 * The 16-character key joins part of the keystore key with the device id, with a plain-string
 * fallback if that fails. After the store is open, the old account keys are migrated and removed,
 * and the account list is posted whether or not the migration worked.
 */
package ai.brironex.startup

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.tencent.mmkv.MMKV
import unnamed.AccountRecord
import unnamed.Errors
import androidx.startup.Initializer
import unnamed.Logger4
import unnamed.SecureStorage

/**
 * Initializer for MMKV + SecureStorage.
 *
 * Loads MMKV, opens the encrypted secure store and moves saved accounts
 * out of their old keys.
 *
 * Dependencies: [TimberInitializer]
 */
class MMKVInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        val rootDir = MMKV.initialize(context)
        Logger4.logger.debug("MMKV initialized, root: $rootDir")

        // A second call returns here, so the store is never reopened.
        if (SecureStorage.mmkv != null) {
            return
        }

        // Store key from the keystore key and the device id
        val encryptionKey = try {
            // With encoded null and an id of "a1b2c3d4e5", the parts are "brironex_2024" + "_" +
            // "a1b2c3d4", which is 19 characters, and take(16) leaves "brironex_2024_a1b2c".
            val key = SecureStorage.getOrCreateKey()
            // ANDROID_ID can be null; in that case the first 16 characters of the build
            // fingerprint stand in, and only 8 of them are used.
            val deviceId = Settings.Secure.getString(context.contentResolver, "android_id")
                ?: Build.FINGERPRINT.take(16)
            val encoded = key.encoded
            val keyPart = if (encoded != null) encoded.take(8).joinToString("") else "brironex_2024"
            (keyPart + "_" + deviceId.take(8)).take(16)
        } catch (e: Exception) {
            // Any exception from loading the key or reading the id leads here.
            Logger4.logger.warn(e, "Failed to generate keystore-based key, using fallback")
            val deviceId = Settings.Secure.getString(context.contentResolver, "android_id")
                ?: Build.FINGERPRINT.take(16)
            "brironex_2024_" + deviceId.take(8)
        }

        val mmkv = MMKV.mmkvWithID("brironex_secure", 1, encryptionKey)
        // A null store skips setup and ends in Errors.fail.
        if (mmkv != null) {
            SecureStorage.mmkv = mmkv
            SecureStorage.getConfig()

            // Move a saved account from the plain keys into the account store
            val migration = runCatching {
                val auid = SecureStorage.getMmkv().decodeString("auid")?.takeIf { !it.isBlank() }
                // A missing or blank auid gives a null record; the legacy workspace owner is still
                // set with it, and the old keys are still removed.
                val record = auid?.let {
                    AccountRecord(
                        it,
                        SecureStorage.getMmkv().decodeString("access_token"),
                        SecureStorage.getMmkv().decodeString("refresh_token"),
                        SecureStorage.getMmkv().decodeString("user_info"),
                    )
                }
                SecureStorage.getLegacyStore().setLegacyWorkspaceOwner(record)
                // The old keys are removed only after save returns, and sync then flushes the
                // removal to disk.
                SecureStorage.getMmkv().removeValuesForKeys(
                    arrayOf("auid", "access_token", "refresh_token", "user_info")
                )
                SecureStorage.getMmkv().sync()
            }
            migration.exceptionOrNull()?.let {
                Logger4.logger.warn(it, "Saved brironex accounts could not be migrated")
            }
            SecureStorage.bumpVersion()
            return
        }
        Errors.fail("Failed to create encrypted MMKV instance")
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        TimberInitializer::class.java
    )
}
