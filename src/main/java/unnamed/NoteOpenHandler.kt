/*
 * Looks up a note by the id in params and answers callId with the stored note, with default fields
 * for a note that is just being created, or with a failure message.
 */
package unnamed

import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import ai.brironex.ui.editor.NativeBridge
import org.json.JSONObject

/**
 * Answers the page's request for the note with the given id through the bridge callback.
 */
internal suspend fun openNoteRequest(bridge: NativeBridge, callId: String, params: JSONObject) {
    try {
        // getString throws when noteId is missing, and that exception ends in the Internal error
        // reply.
        val id = params.getString("noteId")
        val note = bridge.noteRepository.getNoteItemById(id)
        if (note != null) {
            // Record when the note was accessed.
            bridge.noteRepository.noteDao.updateAccessAt(id, System.currentTimeMillis())
            val map = bridge.toJsMap(note)
            bridge.callback(callId, bridge.success(map))
            return
        }

        // The note is not stored; if the activity was opened for it as a new note,
        // answer with default fields for that id.
        val waiting = bridge.activity.intent.getBooleanExtra("new_note", false) &&
            id == bridge.activity.noteId

        // Both conditions must hold: the launch intent has new_note set (the default is false),
        // and the id matches the activity's current note.
        if (waiting) {
            // The title comes from generateUniqueTitle, called with the repository's default title
            // and null.
            val fallback = mapOf(
                "noteId" to id,
                "title" to bridge.noteRepository.generateUniqueTitle(bridge.noteRepository.getDefaultTitle(), null),
                "content" to "",
                "category" to NoteType.NormalNote.value,
                "source" to NoteSource.Manual.value,
            )
            bridge.callback(callId, bridge.success(fallback))
            return
        }

        bridge.callback(callId, bridge.failed("Note not found"))
    } catch (e: Exception) {
        // Any exception, from parsing, lookup or a callback, is answered as Internal error instead
        // of propagating.
        bridge.callback(callId, bridge.failed("Internal error"))
    }
}
