/*
 * Declares a readable byte source backed by a Buffer2 that also serves as a NIO
 * ReadableByteChannel. Callers read primitives, strings, lines, byte strings and decimal numbers,
 * and can search forward or backward for byte sequences. They can also skip or require a byte
 * count, choose among options with select, peek without consuming, or read through an InputStream
 * view. Several reads declare EOFException for when the source ends before the requested bytes
 * arrive.
 */
package unnamed;
import okio.Options;
import okio.ByteString;
import okio.Buffer;
import okio.PeekSource;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface ByteSource extends okio.Source, ReadableByteChannel {
    Buffer buffer();

    // read operations
    long indexOfBytes(ByteString searchBytes);

    String readUtf8();

    String readStringWithCharset(Charset charset);

    String readUtf8Line() throws EOFException;

    void skip(long n);

    void discard(long byteCount);

    byte readByte();

    short readShort();

    int readInt();

    long readLong();

    ByteString readByteString(long byteCount);

    long lastIndexOfBytes(ByteString searchBytes);

    boolean rangeEquals(long offset, ByteString other);

    boolean requireBytes(long byteCount);

    long indexOfOptions(Options sink);

    PeekSource peek();

    String readString(long byteCount) throws EOFException;

    long readDecimalLong() throws EOFException;

    InputStream inputStream();

    byte[] readByteArray() throws EOFException;

    void readFully(byte[] sink) throws EOFException;

    void copyTo(Buffer out, long byteCount) throws EOFException;

    int select(ArrayBackedList options);
}
