package unnamed;

import okio.ByteString;

/**
 * Holds a single ByteString in a final field that is never reassigned.
 */
public final class ByteStringHolder {

    public final ByteString bytes;

    public ByteStringHolder(ByteString byteString) {
        this.bytes = byteString;
    }
}
