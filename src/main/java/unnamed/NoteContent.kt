/*
 * Delivery state of a recording's meeting highlights to the desktop (Note.config).
 */
package unnamed

enum class NoteContent { Pending, Delivered, Failed }
