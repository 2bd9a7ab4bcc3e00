/*
 * Exposes a SeekableStream as a MediaDataSource, tracking the stream position so that readAt seeks
 * only when asked for a different offset.
 */
package unnamed;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class MediaSourceAdapter extends MediaDataSource {
   public final SeekableStream source;
   public long position;

   public MediaSourceAdapter(SeekableStream source) {
      super();
      this.source = source;
   }

   @Override
   public long getSize() {
      // -1 tells MediaDataSource callers that the size is unknown.
      return -1L;
   }

   @Override
   public int readAt(long position, byte[] buffer, int offset, int size) {
      InputStream input = this.source.stream;

      if (size == 0) {
         return 0;
      } else {
         try {
            if (position < 0L) {
               return -1;
            }

            if (this.position != position) {
               // Backward seeks are always allowed, as is any seek after a failure has set
               // position to -1; forward seeks only within the bytes currently available. Example:
               // at 100 with 50 available, 140 seeks but 160 returns -1.
               if (this.position < 0L || position < this.position + input.available()) {
                  this.source.seek(position);
                  this.position = position;
               } else {
                  return -1;
               }
            }

            if (size > input.available() && input.available() > 0) {
               size = input.available();
            }

            int read = this.source.read(buffer, offset, size);
            if (read >= 0) {
               this.position += (long) read;
               return read;
            }
         } catch (IOException e) {
         }

         // Any read error or end of stream sets position to -1 so that the next call seeks again.
         this.position = -1L;
         return -1;
      }
   }

   @Override
   public void close() {
   }
}
