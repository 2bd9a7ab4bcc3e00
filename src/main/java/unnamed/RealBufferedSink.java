/*
 * Buffers writes in front of a Sink. Every write method appends to the owned Buffer, then
 * emitCompleteSegments pushes only whole segments downstream and keeps the partial tail, so small
 * writes are batched. emit pushes everything without flushing, flush also flushes the sink, and
 * close does the same before closing it. Once closed, write methods log "closed" and return null,
 * or 0 for the ByteBuffer write, instead of throwing.
 */
package unnamed;
import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Sink;
import okio.Timeout;

import java.nio.ByteBuffer;

public final class RealBufferedSink implements BufferedSink {

    public final Sink sink;
   public final Buffer buffer;
   /**
    * Set by close even when writing or closing failed, so later writes are refused and a second
    * close does nothing.
    */
   public boolean closed;

   public RealBufferedSink(Sink sink) {
      this.sink = sink;
      this.buffer = new Buffer();
   }

   @Override
   public BufferedSink writeUtf8(String string) {
      if (!this.closed) {
          this.buffer.writeUtf8(string);
          return this.emitCompleteSegments();
      } else {
          Logger2.error("closed");
          return null;
      }
   }

   @Override
   public BufferedSink write(ByteString byteString) {
      if (!this.closed) {
          this.buffer.write(byteString);
         return this.emitCompleteSegments();
      } else {
          Logger2.error("closed");
          return null;
      }
   }

   @Override
   public BufferedSink R(long value) {
      if (!this.closed) {
          this.buffer.z0(value);
          return this.emitCompleteSegments();
      } else {
          Logger2.error("closed");
          return null;
      }
   }

   @Override
   public BufferedSink W(int beginIndex, int endIndex, String string) {
      if (!this.closed) {
          this.buffer.C0(beginIndex, endIndex, string);
          return this.emitCompleteSegments();
      } else {
          Logger2.error("closed");
          return null;
      }
   }

    // Flushes whatever is buffered, closes the sink and rethrows the first failure.
    @Override
    public void close() {
       Throwable failure = null;

       Sink target = this.sink;
       if (!this.closed) {

           try {
               Buffer pending = this.buffer;
               long size = pending.size();
               if (size > 0L) {
                   target.write(pending, size);
               }
           } catch (Throwable e) {
               failure = e;
           }

           // Closing the sink is attempted even when writing the pending bytes failed, so the sink
           // is closed either way; a failure here is kept only if none came first.
           try {
               target.close();
           } catch (Throwable e) {
               if (failure == null) {
                   failure = e;
               }
           }

           this.closed = true;
           if (failure != null) {
               // Lets a checked Throwable escape although close declares none.
               throw sneakyThrow(failure);
           }
       }
   }

   public BufferedSink emitCompleteSegments() {
      if (!this.closed) {
          Buffer pending = this.buffer;
         // Counts only bytes in full segments. With one full segment and a partial one buffered,
         // the full one is written; the partial one waits for more data or an explicit emit, flush
         // or close.
         long byteCount = pending.completeSegmentByteCount();
         if (byteCount > 0L) {
             this.sink.write(pending, byteCount);
         }

         return this;
      } else {
          Logger2.error("closed");
          return null;
      }
   }

    @Override
    public void flush() {
       if (!this.closed) {
           Buffer pending = buffer;
           long size = pending.size();
           Sink target = sink;
           if (size > 0L) {
               target.write(pending, size);
           }

           // Flushes downstream only after handing over the buffered bytes, so the sink holds all
           // data before its own flush.
           target.flush();
           return;
       }

       Logger2.error("closed");
   }

   @Override
   public boolean isOpen() {
      return !this.closed;
   }

   @Override
   public BufferedSink emit() {
      if (!this.closed) {
          Buffer pending = this.buffer;
          long size = pending.size();
         if (size > 0L) {
             this.sink.write(pending, size);
         }

         return this;
      } else {
          Logger2.error("closed");
          return null;
      }
   }

    @Override
    public Timeout timeout() {
        return this.sink.timeout();
    }

    @Override
    public String toString() {
        return "buffer(" + this.sink + ')';
    }

    @Override
    public BufferedSink write(byte[] source) {
       if (!this.closed) {
          this.buffer.write(source, 0, source.length);
          return this.emitCompleteSegments();
      } else {
         Logger2.error("closed");
          return null;
      }
   }

   @Override
   public BufferedSink writeByte(int i) {
        if (!this.closed) {
            this.buffer.writeByte(i);
            return this.emitCompleteSegments();
        } else {
            Logger2.error("closed");
            return null;
        }
    }

    @Override
    public BufferedSink writeInt(int value) {
      if (!this.closed) {
          this.buffer.writeInt(value);
          return this.emitCompleteSegments();
      } else {
          Logger2.error("closed");
          return null;
      }
   }

    @Override
    public BufferedSink q0(long value) {
        if (!this.closed) {
            this.buffer.y0(value);
            return this.emitCompleteSegments();
        } else {
            Logger2.error("closed");
            return null;
        }
    }

    @Override
    public BufferedSink writeShort(int i) {
        if (!this.closed) {
            this.buffer.writeShort(i);
            return this.emitCompleteSegments();
        } else {
            Logger2.error("closed");
            return null;
        }
    }

   @Override
   public long writeAll(Source source) {
      long total;
      long read;
      // Reads up to 8192 bytes at a time until the source returns -1, emitting complete segments
      // after each read. Reads of 8192, 8192 and 100 return 16484.
      for(total = 0L; (read = source.read(this.buffer, 8192L)) != -1L; total += read) {
          this.emitCompleteSegments();
      }

      return total;
   }

    @Override
    public void write(Buffer source, long byteCount) {
        if (!this.closed) {
            this.buffer.write(source, byteCount);
            this.emitCompleteSegments();
        } else {
            Logger2.error("closed");
        }
    }

    @Override
    public int write(ByteBuffer source) {
        if (!this.closed) {
            // Returns the buffer's count rather than this sink for chaining; the closed case
            // reports 0.
            int written = this.buffer.write(source);
            this.emitCompleteSegments();
            return written;
        } else {
            Logger2.error("closed");
            return 0;
        }
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) {
        if (!this.closed) {
            this.buffer.write(source, offset, byteCount);
            return this.emitCompleteSegments();
        } else {
            Logger2.error("closed");
            return null;
        }
    }

    @Override
    public Buffer b() {
        return this.buffer;
    }

    /**
     * The unchecked cast to T erases to Throwable, so the original throwable is rethrown unwrapped
     * and undeclared. The return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
