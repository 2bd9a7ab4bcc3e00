/*
 * A media entry with a key and media type, backed by a file.
 */
package unnamed;

import java.io.File;

public final class FileBackedEntry extends MediaEntry {
   public final File file;

   public FileBackedEntry(String key, String mediaType, File file) {
      super(key, mediaType);
      this.file = file;
   }
}
