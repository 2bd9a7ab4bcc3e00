/*
 * A file on a paired desktop, named by the desktop's device id and the file's path there: the
 * source of an office original that the page asks to view.
 */
package unnamed

data class NoteFileRef(val deviceId: String, val path: String)
