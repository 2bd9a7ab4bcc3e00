/*
 * Reads a whole file inside a coroutine body: as UTF-8 text when label is 0, and as raw bytes for
 * any other label. create copies the file and label into a fresh instance. invoke builds such a
 * copy and runs its invokeSuspend at once with Unit, so the body never suspends and its value is
 * returned directly. The text path handles open, read and close failures by printing the stack
 * trace and returning null. The byte path lets its failures propagate through sneakyThrow without
 * wrapping them.
 */
package unnamed;
import kotlin.io.TextStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import kotlin.coroutines.Continuation;

public final class FileContentLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * File read by both paths; create passes it unchanged to each copy.
     */
    public final File $this_readBytes;
    /**
     * 0 selects text reading; create turns any other value into 1, which selects byte reading.
     */
    public final int label;

    public FileContentLambda(File file, Continuation continuation, int label) {
        super(2, continuation);
        this.label = label;
        this.$this_readBytes = file;
    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {
        // Any label other than 0 comes out as 1 in the copy, and that copy still takes the byte
        // path in invokeSuspend.
        switch (this.label) {
            case 0:
                return new FileContentLambda(this.$this_readBytes, continuation, 0);
            default:
                return new FileContentLambda(this.$this_readBytes, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        int label = this.label;
        Unit unit = Unit.INSTANCE;
        // The receiver must be a CoroutineScope and completion a Continuation, or these casts
        // throw ClassCastException; both switch branches then do the same thing.
        CoroutineScope coroutineScope = (CoroutineScope) receiver;
        Continuation continuation = (Continuation) completion;
        switch (label) {
            case 0:
                return ((FileContentLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
            default:
                return ((FileContentLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows the exception held by a failed result before any file access; the outer
            // catch passes it on unchanged.
            ResultKt.throwOnFailure(result);
            switch (this.label) {
                case 0: {
                    BufferedReader bufferedReader;
                    try {
                        // A missing or unreadable file fails here and yields null instead of an
                        // exception; 8192 is the reader's buffer size in chars.
                        bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.$this_readBytes), Charsets.UTF_8), 8192);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    String text;
                    try {
                        text = TextStreamsKt.readText(bufferedReader);
                    } catch (Throwable th) {
                        try {
                            // Closes the reader, attaching any close failure to th, then rethrows
                            // th so that the catch below prints it and returns null; an Error
                            // escapes that catch and reaches the outer one.
                            CloseableKt.closeFinally(bufferedReader, th);
                            throw th;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    try {
                        // On the success path the reader is closed here; a close failure discards
                        // the text already read and returns null.
                        bufferedReader.close();
                        return text;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                default: {
                    File file = this.$this_readBytes;
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] bytes;
                    try {
                        long length = file.length();
                        // A length above Integer.MAX_VALUE cannot index a byte array, so it fails
                        // before any allocation.
                        if (length > 2147483647L) {
                            throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
                        }
                        int fileSize = (int) length;
                        bytes = new byte[fileSize];
                        int remaining = fileSize;
                        int offset = 0;
                        // read may return fewer bytes than asked for, so the loop keeps filling
                        // from offset until the array is full or read reports end of stream with
                        // -1.
                        while (remaining > 0) {
                            int read = fileInputStream.read(bytes, offset, remaining);
                            if (read < 0) {
                                break;
                            }
                            remaining -= read;
                            offset += read;
                        }
                        // The file shrank after its length was taken: with a length of 10 and only
                        // 6 bytes read, remaining is 4 and the array is cut to its first 6 bytes.
                        if (remaining > 0) {
                            bytes = Arrays.copyOf(bytes, offset);
                        } else {
                            // The file grew after its length was read; collect the rest.
                            int extraByte = fileInputStream.read();
                            if (extraByte != -1) {
                                // The extra byte is written first so the buffered tail starts with
                                // it, and copyTo adds the stream's remaining bytes after it.
                                ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(8193);
                                byteArrayBuffer.write(extraByte);
                                ArgumentChecks.copyTo(fileInputStream, byteArrayBuffer);
                                int size = byteArrayBuffer.size() + fileSize;
                                // A negative sum means the int addition overflowed, so the total
                                // cannot fit in one array.
                                if (size < 0) {
                                    throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                                }
                                byte[] extra = byteArrayBuffer.buffer();
                                // Grows the array to the combined size, keeping the first fileSize
                                // bytes, before the buffered tail is copied in after them.
                                bytes = Arrays.copyOf(bytes, size);
                                ArrayUtils.copyInto(fileSize, 0, byteArrayBuffer.size(), extra, bytes);
                            }
                        }
                    } catch (Throwable th) {
                        // Closes the stream, attaching any close failure to th, and rethrows th to
                        // the outer catch.
                        CloseableKt.closeFinally(fileInputStream, th);
                        throw th;
                    }
                    fileInputStream.close();
                    return bytes;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; it only lets the compiler
            // see that the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast performs no check and the original throwable leaves unchanged,
        // whether checked or not.
        throw (T) thrown;
    }
}
