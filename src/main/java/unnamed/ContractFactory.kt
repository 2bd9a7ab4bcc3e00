/*
 * The main screen's bind contract (kind 8): opens the bind guide for an action that needs a bound
 * account, the request code sent as the guide's source. The guide answers RESULT_CONTINUE_ACTION
 * with the source echoed back once binding went through; any other answer is a denial. The guide,
 * its extra and its result code are named by value (BindValueActivity.EXTRA_SOURCE,
 * RESULT_CONTINUE_ACTION), so the contract builds without the screen's own file.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ContractFactory(val kind: Int) : ActivityResultContract<Int, ContractFactory.Result>() {
    data class Result(val granted: Boolean, val requestCode: Int)

    override fun createIntent(context: Context, input: Int): Intent =
        Intent().setClassName(context, "ai.brironex.ui.bind.BindValueActivity").putExtra("extra_source", input)

    override fun parseResult(resultCode: Int, intent: Intent?): Result =
        Result(resultCode == 100, intent?.getIntExtra("extra_source", -1) ?: -1)
}
