/*
 * Keeps the FileSystem and builds a DiskCache of the given size from that FileSystem, the
 * dispatcher and the directory.
 */
package unnamed;
import kotlinx.coroutines.CoroutineDispatcher;
import coil.disk.DiskCache;

public final class DependencyHolder {
    public final FileSystem config;
    public final DiskCache pipeline;

    public DependencyHolder(long size, CoroutineDispatcher dispatcher, FileSystem fileSystem, StoragePath directory) {
        this.config = fileSystem;
        this.pipeline = new DiskCache(size, dispatcher, fileSystem, directory);
    }
}
