/*
 * Builds RequestBody bodies from bytes or text; the text path settles on a charset, and the byte path
 * checks the requested range before wrapping the array.
 */
package unnamed;
import okhttp3.internal.Util;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class MediaBodies {

   public static RequestBody createFromBytes(final MediaType type, final byte[] content, final int counter, final int length) {
      long size = content.length;
      long start = counter;
      long count = length;
      byte[] empty = Util.EMPTY_BYTE_ARRAY;
      // The checks use long arithmetic, and (start | count) < 0 catches either value being
      // negative. Example: 10 bytes with start 4 and count 7 gives 6 < 7, so it throws.
      if ((start | count) < 0L || start > size || size - start < count) {
         throw new ArrayIndexOutOfBoundsException();
      }
      return new jk2(type, content, length, counter);
   }

   public static RequestBody createFromText(String content, MediaType contentType) {
      Charset charset = StandardCharsets.UTF_8;
      if (contentType != null) {
         Pattern pattern = MediaType.e;
         Charset charset2 = contentType.charset(null);
         // Without a charset, the type is parsed again with charset=utf-8 appended; if that parse
         // fails the body gets no type, and encoding keeps the default charset.
         if (charset2 == null) {
            String withCharset = contentType + "; charset=utf-8";
            try {
               contentType = RenderParamsConverter.parse(withCharset);
            } catch (IllegalArgumentException e) {
               contentType = null;
            }
         } else {
            charset = charset2;
         }
      }

      byte[] bytes = content.getBytes(charset);
      return createFromBytes(contentType, bytes, 0, bytes.length);
   }

   public static RequestBody createFromBytesWithDefaults(MediaBodies self, byte[] bytes, MediaType type, int offset, int mask) {
      // Mask bit 1 drops the type and bit 2 resets offset to 0, so mask 3 does both.
      if ((mask & 1) != 0) {
         type = null;
      }

      if ((mask & 2) != 0) {
         offset = 0;
      }

      int length = bytes.length;
      self.getClass();
      return createFromBytes(type, bytes, offset, length);
   }
}
