/*
 * A claimed import of the legacy workspace: the workspace id it targets and whether it finished.
 */
package unnamed

data class LegacyImport(@JvmField val target: String, @JvmField val completed: Boolean)
