/*
 * A row of the main note list: a note (NoteEvent) or a recording that is not a note yet
 * (RecordingTask).
 */
package unnamed;

public abstract class NoteTuple {
}
