package unnamed;

/**
 * Holds a single ByteSequence in a final field that is never reassigned.
 */
public final class ByteStringHolder {

    public final ByteSequence bytes;

    public ByteStringHolder(ByteSequence byteString) {
        this.bytes = byteString;
    }
}
