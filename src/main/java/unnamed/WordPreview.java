/*
 * Pairs a file with a cached version and answers whether the file's current digest still matches
 * that version. Equality and hashing use both fields.
 */
package unnamed;
import kotlin.Result.Failure;

import java.io.File;

public final class WordPreview {
   public final File file;
   public final CacheEntry version;

   public WordPreview(File file, CacheEntry version) {
      this.file = file;
      this.version = version;
   }

   /**
    * Any Throwable from computing the digest or comparing it is caught, wrapped in Failure and
    * turned into false, so this method never throws for an unreadable file; otherwise the Boolean
    * from matchesVersion is returned.
    */
   public final boolean isLoadable() {
      Object result;
      try {
         result = RemoteDesktopUtils.computeFileDigest(this.file).matches(this.version);
      } catch (Throwable e) {
         result = new Failure(e);
      }

      Boolean fallback = Boolean.FALSE;
      return (Boolean)(result instanceof Failure ? fallback : result);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WordPreview)) {
         return false;
      } else {
         WordPreview preview = (WordPreview)other;
         if (!this.file.equals(preview.file)) {
            return false;
         } else {
            return this.version.equals(preview.version);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines file and then version with multiplier 31, using the same two fields as equals.
      return this.file.hashCode() * 31 + this.version.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("WordPreview(file=");
      builder.append(this.file);
      builder.append(", version=");
      builder.append(this.version);
      builder.append(")");
      return builder.toString();
   }
}
