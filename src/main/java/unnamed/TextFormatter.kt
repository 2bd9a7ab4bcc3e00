/*
 * The label of the header's upload filter: the given label while nothing is selected, else the
 * selected modes' names in order.
 */
package unnamed

object TextFormatter {
    @JvmStatic
    fun format(label: String, selected: List<String>): String =
        if (selected.isEmpty()) label else selected.joinToString(", ")
}
