/*
 * Offers two unrelated suspending helpers: one reads every table of an import session's database
 * and then deletes two note folders, the other awaits a value through the editor bridge's
 * activity.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import java.io.File

/**
 * Suspending routines for the local note store and the editor bridge.
 */
class NotesCleanup {

    /**
     * Calls each DAO of the session's database, then deletes the `notes` and
     * `recording-results` folders under [file], failing if either cannot be deleted.
     */
    suspend fun checkStorage(file: File, session: ImportSession) {
        // The results are discarded, and all reads run before any deletion, so an exception here
        // leaves both folders in place.
        session.database().collectionDao().getAllCollections()
        session.database().favoriteDao().getAllFavorites()
        session.database().innerLinkDao().getAllInnerLinks()
        session.database().subLinkDao().getAllSubLinks()
        session.database().noteDao().getAllNotes()
        // check throws IllegalStateException on failure, so a failed notes delete stops before
        // recording-results is touched; a missing folder counts as deleted.
        check(File(file, "notes").deleteRecursively())
        check(File(file, "recording-results").deleteRecursively())
    }

    /** Waits for the original of [value] through the bridge's activity. */
    suspend fun awaitOriginal(bridge: NativeBridge, value: String): Any? =
        bridge.activity.awaitOfficeOriginal(value)
}
