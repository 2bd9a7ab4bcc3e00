/*
 * Reuses or fetches the local copy of an office original for a note (NativeBridge.readOfficeOriginal):
 * the office original store's resolver.
 */
package unnamed

typealias OfficeOriginalSyncTask = NoteSnapshotResolver
