/*
 * The main screen's bind contract (kind 8): opens the bind guide for an action that needs a bound
 * account, the request code sent as the guide's source. The guide answers RESULT_CONTINUE_ACTION
 * with the source echoed back once binding went through; any other answer is a denial.
 */
package unnamed

import ai.brironex.ui.bind.BindValueActivity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ContractFactory(val kind: Int) : ActivityResultContract<Int, ContractFactory.Result>() {
    data class Result(val granted: Boolean, val requestCode: Int)

    override fun createIntent(context: Context, input: Int): Intent =
        Intent(context, BindValueActivity::class.java).putExtra(BindValueActivity.EXTRA_SOURCE, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Result =
        Result(resultCode == BindValueActivity.RESULT_CONTINUE_ACTION, intent?.getIntExtra(BindValueActivity.EXTRA_SOURCE, -1) ?: -1)
}
