/*
 * A file on a paired desktop, named by the desktop's device id and the file's path there: the
 * source of an office original that the page asks to view. It is RemoteSource (desktop, path),
 * the source the office original store records and the desktop opener passes.
 */
package unnamed

typealias NoteFileRef = RemoteSource
