/*
 * Immutable pair of a sequence number and text, with equality, hashing and string form based on
 * both fields.
 */
package unnamed;

public final class SequencedEvent {
    public final long sequence;
    public final String text;

    public SequencedEvent(long sequence, String text) {
        this.sequence = sequence;
        this.text = text;
    }

    @Override
    public final String toString() {
        // The string form is labelled BufferedEvent, for example "BufferedEvent(sequence=5,
        // text=hi)".
        return "BufferedEvent(sequence=" + this.sequence + ", text=" + this.text + ")";
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the high and low 32 bits. text must be non-null, or hashCode and
        // equals throw.
        return (Long.hashCode(this.sequence) * 31 + this.text.hashCode());
    }

    @Override
    public final boolean equals(Object other) {
        return this == other ||
                other instanceof SequencedEvent &&
                        this.sequence == ((SequencedEvent) other).sequence &&
                        this.text.equals(((SequencedEvent) other).text);
    }
}
