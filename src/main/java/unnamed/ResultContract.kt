/*
 * The bind guide's activity-result contract (kind 10): opens the QR scanner and reports whether it
 * closed with RESULT_OK and its extra_login_success flag (ScanQRCodeActivity.EXTRA_LOGIN_SUCCESS),
 * which it sets once the scanned code signed the phone in. The scanner is named by its class name,
 * so the contract builds without the screen's own file.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ResultContract(val kind: Int) : ActivityResultContract<Unit, BindScanResult>() {
    override fun createIntent(context: Context, input: Unit): Intent = Intent().setClassName(context, "ai.brironex.ui.scan.ScanQRCodeActivity")

    override fun parseResult(resultCode: Int, intent: Intent?): BindScanResult =
        BindScanResult(resultCode == Activity.RESULT_OK && intent?.getBooleanExtra("extra_login_success", false) == true)
}

data class BindScanResult(@JvmField val success: Boolean)
