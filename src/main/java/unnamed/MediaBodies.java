/*
 * Builds jk2 bodies from bytes or text; the text path settles on a charset, and the byte path
 * checks the requested range before wrapping the array.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public final class MediaBodies {

   public static jk2 createFromBytes(final kd1 type, final byte[] content, final int counter, final int length) {
      long size = content.length;
      long start = counter;
      long count = length;
      byte[] empty = m83.a;
      // The checks use long arithmetic, and (start | count) < 0 catches either value being
      // negative. Example: 10 bytes with start 4 and count 7 gives 6 < 7, so it throws.
      if ((start | count) < 0L || start > size || size - start < count) {
         throw new ArrayIndexOutOfBoundsException();
      }
      return new jk2(type, content, length, counter);
   }

   public static jk2 createFromText(String content, kd1 contentType) {
      Charset charset = TextCharsets.DEFAULT_CHARSET;
      if (contentType != null) {
         Pattern pattern = kd1.e;
         Charset charset2 = contentType.a(null);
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

   public static jk2 createFromBytesWithDefaults(MediaBodies self, byte[] bytes, kd1 type, int offset, int mask) {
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
