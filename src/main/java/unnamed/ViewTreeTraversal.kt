/*
 * Lazily walks a view hierarchy as a Sequence: a plain View yields only itself, and nothing is
 * visited until iteration.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

internal class ViewTreeTraversal(private val root: View) {
    // The root first, then every view below it.
    fun views(): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) {
            yieldAll(root.descendants)
        }
    }
}
