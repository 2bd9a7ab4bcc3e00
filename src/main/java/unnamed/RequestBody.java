package unnamed;
import okhttp3.MediaType;
import okio.BufferedSink;
import okio.ByteString;

import java.io.File;

/**
 * Request payload. Subclasses report length and media type and write themselves to a sink. By
 * default a body is neither duplex nor one-shot.
 */
public abstract class RequestBody {
   public static final okhttp3.RequestBody.Companion Companion = new okhttp3.RequestBody.Companion();

   public abstract long contentLength();

   public abstract MediaType contentType();

   public abstract void writeTo(BufferedSink sink);

   public boolean isDuplex() {
      return false;
   }

   public boolean isOneShot() {
      return false;
   }

   /**
    * File and ByteString factories share ll1, and its last argument selects the kind: 0 for a file, 1 for
    * ByteString content. Overloads that differ only in argument order behave the same.
    */
   public static final RequestBody create(File file, MediaType contentType) {
      return new ll1(contentType, file, 0);
   }

   public static final RequestBody create(MediaType contentType, File file) {
      return new ll1(contentType, file, 0);
   }

   public static final RequestBody create(String content, MediaType contentType) {
      return Companion.create(content, contentType);
   }

   public static final RequestBody create(MediaType mediaType, String content) {
      return Companion.create(content, mediaType);
   }

   /**
    * Overloads without a media type pass null. The trailing number given to Companion.c differs per
    * overload (7, 6, 4).
    */
   public static final RequestBody create(byte[] bytes) {
      return Companion.c(Companion, bytes, (MediaType)null, 0, 7);
   }

   public static final RequestBody create(byte[] bytes, MediaType mediaType) {
      return Companion.c(Companion, bytes, mediaType, 0, 6);
   }

   public static final RequestBody create(byte[] bytes, MediaType mediaType, int offset) {
      return Companion.c(Companion, bytes, mediaType, offset, 4);
   }

   /**
    * offset and byteCount go unchanged to Companion.create.
    */
   public static final RequestBody create(byte[] bytes, MediaType mediaType, int offset, int byteCount) {
      return Companion.create(mediaType, bytes, offset, byteCount);
   }

   public static final RequestBody create(ByteString content, MediaType contentType) {
      return new ll1(contentType, content, 1);
   }

   public static final RequestBody create(MediaType mediaType, ByteString content) {
      return new ll1(mediaType, content, 1);
   }

   /**
    * Covers the whole array: offset 0, length bytes.length.
    */
   public static final RequestBody create(MediaType mediaType, byte[] bytes) {
      return Companion.create(mediaType, bytes, 0, bytes.length);
   }

   public static final RequestBody create(MediaType mediaType, byte[] bytes, int offset) {
      return Companion.create(mediaType, bytes, offset, bytes.length);
   }

   public static final RequestBody create(MediaType mediaType, byte[] bytes, int offset, int byteCount) {
      return Companion.create(mediaType, bytes, offset, byteCount);
   }
}
