/*
 * Saves a fetched meeting snapshot while holding the store's shared mutex. Each present note
 * becomes a Markdown file and a NoteEntity, and these entities replace in the database the notes
 * listed in the previously saved snapshot. The raw JSON is then written atomically to
 * snapshot.json and a summary is recorded. Finally, Markdown files that no current note points to
 * are deleted.
 */
package unnamed

import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.db.entity.NoteEntity
import android.util.AtomicFile
import androidx.room.withTransaction
import java.io.File
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

class MeetingSnapshotSync(
    private val savedManager: RecordingSnapshotStore,
    private val condition: Function0<Boolean>,
    private val snapshotJson: JSONObject,
    private val sessionId: String,
    private val rootId: String
) { private lateinit var lock: Mutex

    /**
     * Holds the lock for the whole sync; the finally block releases it on early return or on any
     * exception, including the JSONException thrown when "snapshot", "main" or a note's fields are
     * missing.
     */
    suspend operator fun invoke() {
        val store = this.savedManager
        val mutex = store.lock
        this.lock = mutex
        mutex.lock(null)
        // The condition is checked only after locking, so the check and the writes that follow
        // cannot interleave with another holder of the same mutex.
        try { if (!this.condition.invoke()) { return }
            val snapshot: JSONObject = this.snapshotJson.getJSONObject("snapshot")
            val main: JSONObject = snapshot.getJSONObject("main")
            // Pairs each snapshot key with the note kind stored in its entity; an absent key other
            // than "main" simply yields no entity.
            val noteKinds = listOf(
                Pair("main", "MeetingRecording"),
                Pair("overview", "MeetingOverview"),
                Pair("transcript", "MeetingTranscript")
            )
            val dir: File = this.savedManager.snapshotDir(this.sessionId, this.rootId)
            dir.mkdirs()
            val previous: JSONObject? = RecordingSnapshotStore.readSnapshot(this.savedManager, this.sessionId, this.rootId)
            val previousSnapshot: JSONObject? = previous?.optJSONObject("snapshot")
            val now = System.currentTimeMillis()
            val entities = ArrayList<NoteEntity>()
            for (pair in noteKinds) {
                var noteJson: JSONObject? = snapshot.optJSONObject(pair.first)
                val entity: NoteEntity? = noteJson?.run {
                    var noteId = this.getString("note_id")
                    var remoteKey = RecordingSnapshotStore.remoteRecordingKey(this@MeetingSnapshotSync.sessionId, this@MeetingSnapshotSync.rootId, noteId)
                    var content = this.getString("content")
                    // The name hashes key plus content, so unchanged content maps to the same file
                    // and is not rewritten, while edited content gets a new file.
                    var noteFile = File(dir, RecordingSnapshotStore.sha256Hex(remoteKey + content) + ".md")
                    if (noteFile.exists() == false) {
                        noteFile.writeText(content)
                    }
                    NoteEntity(
                        remoteKey,
                        noteFile.absolutePath,
                        noteFile.absolutePath,
                        "Meeting",
                        pair.second,
                        this.getString("title"),
                        createdAtMs = now,
                        lastEditAtMs = now,
                        syncStateJson = listOf("sync", "modify", "remote-cache")
                    )
                }
                if (entity != null) {
                    entities.add(entity)
                }
            }
            val mainKey = RecordingSnapshotStore.remoteRecordingKey(this.sessionId, this.rootId, main.getString("note_id"))
            // note ids stored in the previously saved snapshot
            var list = ArrayList<String>()
            for (pair2 in noteKinds) {
                var previousId = previousSnapshot?.optJSONObject(pair2.first)?.optString("note_id")
                if (previousId != null) {
                    list.add(previousId)
                }
            }
            // Keys of the notes recorded in the last saved snapshot are handed over as the notes
            // to replace.
            val staleKeys = list.map { RecordingSnapshotStore.remoteRecordingKey(this.sessionId, this.rootId, it) }
            val database: BrironexDatabase = this.savedManager.database
            // Running inside a Room transaction makes the replacement's database writes commit or
            // roll back together.
            database.withTransaction { this.savedManager.replaceMeetingNotes(staleKeys, entities, mainKey) }
            // AtomicFile leaves the previous snapshot.json intact if writing fails; failWrite
            // discards the partial data before the exception is rethrown.
            val atomicFile = AtomicFile(File(dir, "snapshot.json"))
            val os = atomicFile.startWrite()
            try {
                var bytes = this.snapshotJson.toString().toByteArray(Charsets.UTF_8)
                os.write(bytes)
                atomicFile.finishWrite(os)
            } catch (e: Throwable) {
                atomicFile.failWrite(os)
                throw e
            }
            RecordingSnapshotStore.writeSummary(this@MeetingSnapshotSync.savedManager, this.sessionId, this.rootId, Request2(main.getString("title"), true))
            // remove note files that no longer belong to any current note
            var keptNames = entities.map { File(it.absolutePath).name }.toSet()
            var files = dir.listFiles()
            // Because file names depend on content, this removes files left from earlier content
            // versions and from notes no longer present; a null listing skips cleanup.
            files?.filter({ it.extension == "md" && keptNames.contains(it.name) == false })?.forEach { it.delete() }
        } finally { this.lock.unlock(null) }
    } }
