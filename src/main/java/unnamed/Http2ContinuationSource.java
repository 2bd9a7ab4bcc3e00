/*
 * Streams the bytes of one HTTP/2 header block that may span a first frame and following
 * CONTINUATION frames, so HpackReader can read it as a single source. read hands out the current
 * frame's payload until bytesLeft reaches zero, then skips padding. It then either ends the stream
 * when the END_HEADERS flag (4) is set or reads the next frame header, which must be type 9 on the
 * same stream. length, flags, streamId, bytesLeft and padding carry the current frame's header
 * between calls.
 */
package unnamed;
import okio.Buffer;
import okio.Timeout;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Http2ContinuationSource implements HttpResponse {
   public int length;
   public int flags;
   public final ByteSource source;
   public int bytesLeft;
   public int streamId;
   public int padding;

   /**
    * Closing does nothing; the wrapped ByteSource is left open.
    */
   @Override
   public final void close() {
   }

   public Http2ContinuationSource(ByteSource source) {
      this.source = source;
   }

   @Override
   public final Timeout timeout() {
      return this.source.timeout();
   }

   @Override
   public final long read(Buffer sink, long byteCount) {
      try {
         int previousStreamId;
         int type;
         while(true) {
            int left = this.bytesLeft;
            ByteSource source = this.source;
            if (left != 0) {
               // Reads are capped at bytesLeft, so a call never runs past the current payload into
               // the next frame header.
               long read = source.read(sink, Math.min(byteCount, (long)left));
               if (read == -1L) {
                  return -1L;
               }

               this.bytesLeft -= (int)read;
               return read;
            }

            // The finished frame's padding is skipped, then cleared so it is skipped only once.
            source.skip((long)this.padding);
            this.padding = 0;
            // END_HEADERS on the finished frame means the header block is complete, which is
            // reported as end of stream.
            if ((this.flags & 4) != 0) {
               return -1L;
            }

            // The old stream id is saved before the new header overwrites it, so the continuation
            // can be checked against it.
            previousStreamId = this.streamId;
            // Frame header layout: a 24-bit length, a type byte, a flags byte, then the stream id
            // with its top reserved bit masked off.
            this.length = ByteArrayConstants.readMedium(source);
            this.bytesLeft = this.length;
            type = source.readByte() & 255;
            this.flags = source.readByte() & 255;
            Logger logger = Http2FrameReader.LOGGER;
            if (logger.isLoggable(Level.FINE)) {
               ImmutableBytes preface = Http2FrameLog.PREFACE_BYTES;
               logger.fine(Http2FrameLog.frameLog(this.streamId, this.length, type, this.flags, true));
            }

            this.streamId = source.readInt() & Integer.MAX_VALUE;
            // Any type other than CONTINUATION leaves the loop and is rejected below.
            if (type != 9) {
               break;
            }

            if (this.streamId != previousStreamId) {
               Logger3.reportProtocolError("TYPE_CONTINUATION streamId changed");
               throw new IOException("TYPE_CONTINUATION streamId changed");
            }
         }

         StringBuilder message = new StringBuilder();
         message.append(type);
         message.append(" != TYPE_CONTINUATION");
         throw new IOException(message.toString());
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
