package unnamed;
import okhttp3.MediaType;

import java.io.File;

/**
 * Request payload. Subclasses report length and media type and write themselves to a sink. By
 * default a body is neither duplex nor one-shot.
 */
public abstract class RequestBody {
   public static final nl1 Companion = new nl1();

   public abstract long contentLength();

   public abstract MediaType contentType();

   public abstract void writeTo(og sink);

   public boolean isDuplex() {
      return false;
   }

   public boolean isOneShot() {
      return false;
   }

   /**
    * File and yg factories share ll1, and its last argument selects the kind: 0 for a file, 1 for
    * yg content. Overloads that differ only in argument order behave the same.
    */
   public static final RequestBody create(File file, MediaType contentType) {
      return new ll1(contentType, file, 0);
   }

   public static final RequestBody create(MediaType contentType, File file) {
      return new ll1(contentType, file, 0);
   }

   public static final RequestBody create(String content, MediaType contentType) {
      return nl1.b(content, contentType);
   }

   public static final RequestBody create(MediaType mediaType, String content) {
      return nl1.b(content, mediaType);
   }

   /**
    * Overloads without a media type pass null. The trailing number given to nl1.c differs per
    * overload (7, 6, 4).
    */
   public static final RequestBody create(byte[] bytes) {
      return nl1.c(Companion, bytes, (MediaType)null, 0, 7);
   }

   public static final RequestBody create(byte[] bytes, MediaType mediaType) {
      return nl1.c(Companion, bytes, mediaType, 0, 6);
   }

   public static final RequestBody create(byte[] bytes, MediaType mediaType, int offset) {
      return nl1.c(Companion, bytes, mediaType, offset, 4);
   }

   /**
    * offset and byteCount go unchanged to nl1.a.
    */
   public static final RequestBody create(byte[] bytes, MediaType mediaType, int offset, int byteCount) {
      return nl1.a(mediaType, bytes, offset, byteCount);
   }

   public static final RequestBody create(yg content, MediaType contentType) {
      return new ll1(contentType, content, 1);
   }

   public static final RequestBody create(MediaType mediaType, yg content) {
      return new ll1(mediaType, content, 1);
   }

   /**
    * Covers the whole array: offset 0, length bytes.length.
    */
   public static final RequestBody create(MediaType mediaType, byte[] bytes) {
      return nl1.a(mediaType, bytes, 0, bytes.length);
   }

   public static final RequestBody create(MediaType mediaType, byte[] bytes, int offset) {
      return nl1.a(mediaType, bytes, offset, bytes.length);
   }

   public static final RequestBody create(MediaType mediaType, byte[] bytes, int offset, int byteCount) {
      return nl1.a(mediaType, bytes, offset, byteCount);
   }
}
