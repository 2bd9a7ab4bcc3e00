/*
 * How MeetingHighlightImporter.importIfNeeded ended: the desktop has the meeting, or the import failed.
 */
package unnamed

enum class ImportResult { Accepted, Failed }
