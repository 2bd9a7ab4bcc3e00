/*
 * The base of the app's bottom-sheet dialogs (the plain sheet, the recording setup and finish
 * sheets): a Material BottomSheetDialog in the given theme.
 */
package unnamed

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

open class Host(context: Context, theme: Int) : BottomSheetDialog(context, theme)
