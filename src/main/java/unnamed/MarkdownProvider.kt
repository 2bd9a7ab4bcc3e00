/*
 * Shows a note's rendered preview, text already styled, in a note card's text view.
 */
package unnamed

import android.content.Context
import android.text.Spanned
import android.widget.TextView

object MarkdownProvider {
    fun get(context: Context): MarkdownProvider = this

    fun render(view: TextView, text: Spanned) {
        view.setText(text, TextView.BufferType.SPANNABLE)
    }
}
