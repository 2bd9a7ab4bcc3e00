/*
 * Holds two suspend helpers. One forwards a note save to NoteDao.saveNote unchanged. The other
 * reads a stored boolean flag and passes it to PreferenceGate, together with an optional
 * recording-state waiter and a dispatcher.
 */
package unnamed

import ai.brironex.data.db.dao.NoteDao
import android.content.SharedPreferences

suspend fun saveNoteInTransaction(
    dao: NoteDaoImpl,
    recordingId: String,
    noteId: String,
    title: String,
    content: String,
    timestamp: Long,
    payload: NotePayload,
): Any? {
    return NoteDao.saveNote(dao, recordingId, noteId, title, content, timestamp, payload)
}

suspend fun preferenceSyncCheck(
    key: String?,
    onStateChange: (suspend () -> Unit)?,
    preferences: SharedPreferences,
    repository: RecordingRepository,
    recording: Recording,
    timestamp: Long,
    noteId: String,
): Any? {
    // A null key, or a key never written, yields false.
    val accepted = key?.let { id -> preferences.getBoolean(id, false) } ?: false
    return PreferenceGate.instance.request(
        accepted,
        onStateChange?.let {
            RecordingStateWaiter(
                repository,
                recording,
                timestamp,
                it,
                noteId,
                null,
            )
        },
        ActionDispatcher2(key, 23, preferences),
    )
}
