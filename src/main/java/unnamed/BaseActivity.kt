/*
 * The base of the screens that work inside the current workspace (the main screen, the note
 * editor, the video player).
 */
package unnamed

open class BaseActivity : HostActivity()
