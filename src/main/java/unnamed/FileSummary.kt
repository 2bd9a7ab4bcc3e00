/*
 * A saved office original as the page lists it: the note it was opened for and its file name.
 */
package unnamed

class FileSummary(@JvmField val noteId: String, @JvmField val name: String)
