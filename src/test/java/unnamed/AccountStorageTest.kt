package unnamed

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountStorageTest {
    private var stored: String? = null
    private val storage = AccountStorage({ stored }, { stored = it })

    private fun record(id: String, token: String? = "a-$id") = AccountRecord(id, token, "r-$id", """{"auid":$id}""")

    @Test
    fun savedPersonalAccountIsReadBackAndSelected() {
        storage.saveAccount(record("42"), true)
        assertEquals(record("42"), storage.getWorkspaceAccount("42", AccountScope.GLOBAL))
        assertNull(storage.getWorkspaceAccount("42", AccountScope.CN))
        assertEquals(Pair("42", AccountScope.GLOBAL), storage.personalAccount)
    }

    @Test
    fun tokensOnlyClearKeepsTheRecordButRefusesItUntilSavedAgain() {
        storage.saveAccount(record("42"), true)
        storage.clearPersonalAccount("42", true, AccountScope.GLOBAL)
        val kept = storage.getWorkspaceAccount("42", AccountScope.GLOBAL)!!
        assertTrue(kept.requiresRebind)
        assertNull(kept.accessToken)
        assertNull(storage.personalAccount)
        storage.saveAccount(record("42"), true)
        assertEquals("42", storage.personalAccount!!.first)
    }

    @Test
    fun badIdsCnWithoutBindingAndTooManyAccountsAreRefused() {
        assertThrows(IllegalArgumentException::class.java) { storage.saveAccount(record(" "), false) }
        // A CN record needs its desktop binding before it can be selected.
        storage.saveAccount(record("7").copy(region = AccountScope.CN), true)
        assertNull(storage.personalAccount)
        repeat(64) { storage.saveAccount(record("$it"), false) }
        assertThrows(IllegalArgumentException::class.java) { storage.saveAccount(record("64"), false) }
        storage.saveAccount(record("63", "new"), false)
        assertEquals("new", storage.getWorkspaceAccount("63", AccountScope.GLOBAL)!!.accessToken)
    }

    @Test
    fun unsupportedDocumentsReadAsNothing() {
        stored = JSONObject().put("version", 2).put("accounts", JSONObject()).toString()
        assertNull(storage.loadState())
        stored = JSONObject().put("version", 1).put("accounts", JSONObject()).put("personal_accounts", "x").toString()
        assertNull(storage.loadState())
    }

    @Test
    fun vaultRefusesSwitchesWhileRecordingAndBumpsTheVersion() {
        var recording = false
        storage.saveAccount(record("42"), true)
        val vault = AccountVault(storage) { recording }
        val start = vault.currentAccount
        assertEquals("42", start.personalId)
        recording = true
        assertThrows(AccountSwitchBlockedException::class.java) { vault.setLocalAccount("9", AccountScope.GLOBAL) {} }
        recording = false
        storage.saveAccount(record("9"), false)
        vault.setLocalAccount("9", AccountScope.GLOBAL) {}
        assertEquals(Account(null, start.version + 1, "9", AccountScope.GLOBAL), vault.currentAccount)
        assertFalse(vault.isCurrent(start))
        assertEquals(Pair("9", AccountScope.GLOBAL), storage.personalAccount)
    }
}
