/*
 * Activity-result contract that the bind guide launches (kind 10): it opens the QR scanner, and
 * the scan counts as a success when the scanner ends with RESULT_OK.
 */
package unnamed

import ai.brironex.ui.scan.ScanQRCodeActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ResultContract(val kind: Int) : ActivityResultContract<Unit, ResultContract.Outcome>() {
    class Outcome(@JvmField val success: Boolean)

    override fun createIntent(context: Context, input: Unit): Intent = Intent(context, ScanQRCodeActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?): Outcome = Outcome(resultCode == Activity.RESULT_OK)
}
