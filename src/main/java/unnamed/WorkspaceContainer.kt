/*
 * What one workspace owns: its database (file "remiodb" for the personal space, "remiodb-<id>"
 * for another workspace), the note repository over it, and a scope for its background work that
 * one failed task does not cancel. Database and repository are built on first use.
 */
package unnamed

import ai.brironex.data.db.BrironexDatabase
import android.content.Context
import androidx.room.Room
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

open class WorkspaceContainer(val appContext: Context, val id: String) {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val database: BrironexDatabase by lazy {
        val name = if (id == WorkspaceGraph.PERSONAL_WORKSPACE) "remiodb" else "remiodb-$id"
        val path = appContext.getDatabasePath(name).absolutePath
        synchronized(BrironexDatabase.instances) {
            BrironexDatabase.instances.getOrPut(path) {
                Room.databaseBuilder(appContext, BrironexDatabase::class.java, name)
                    .addMigrations(
                        BrironexDatabase.MIGRATION_1_2, BrironexDatabase.MIGRATION_2_3, BrironexDatabase.MIGRATION_3_4,
                        BrironexDatabase.MIGRATION_4_5, BrironexDatabase.MIGRATION_5_6, BrironexDatabase.MIGRATION_6_7,
                    )
                    .build()
            } as BrironexDatabase
        }
    }

    private val repository: NoteRepository by lazy {
        NoteRepository(
            database.noteDao(), database.collectionDao(), database.favoriteDao(),
            database.innerLinkDao(), database.subLinkDao(), appContext,
        )
    }

    val recordingResultsCache: RecordingResultsCache by lazy {
        RecordingResultsCache(database, File(appContext.cacheDir, "recording-results/$id"))
    }

    fun database(): BrironexDatabase = database

    fun noteRepository(): NoteRepository = repository
}
