/*
 * A RecordingTaskBase value identified only by its note card: two tasks are equal exactly when
 * their cards compare equal, and the hash and text form also come from the card.
 */
package unnamed;

public final class RecordingTask extends NoteTuple {
    public final NoteListItem card;

    public RecordingTask(NoteListItem noteListItem) {
        this.card = noteListItem;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecordingTask)) {
            return false;
        }
        RecordingTask recordingTask = (RecordingTask) other;
        if (!ObjectUtils.areEqual(card, recordingTask.card)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the card's hash so that equal tasks, which share equal cards, hash alike.
        return this.card.hashCode();
    }

    @Override
    public final String toString() {
        return "RecordingTask(card=" + card + ")";
    }
}
