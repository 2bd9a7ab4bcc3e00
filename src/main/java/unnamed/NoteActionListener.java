/*
 * Callbacks for open, delete, favorite and retry actions on one note.
 */
package unnamed;

public interface NoteActionListener {
    void onNoteOpened(NoteItemRef ref);
    void onNoteDeleted(NoteItemRef ref);
    void onNoteFavorited(NoteItemRef ref);
    void onNoteRetried(NoteItemRef ref);
}
