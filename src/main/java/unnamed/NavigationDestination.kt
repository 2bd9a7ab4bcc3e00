/*
 * The main screen's destinations (its tabs and pages); KNOWLEDGE is the one it falls back to.
 */
package unnamed

enum class NavigationDestination { CHAT, COREMIO, WORKSPACE, RECORD, KNOWLEDGE, SETTINGS }
