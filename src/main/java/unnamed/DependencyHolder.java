/*
 * Keeps the FileSystem and builds a DiskCache of the given size from that FileSystem, the
 * dispatcher and the directory.
 */
package unnamed;
import kotlinx.coroutines.CoroutineDispatcher;
import coil.disk.DiskCache;
import coil.disk.RealDiskCache;
import okio.FileSystem;
import okio.Path;

public final class DependencyHolder {
    public final FileSystem config;
    public final DiskCache pipeline;

    public DependencyHolder(long size, CoroutineDispatcher dispatcher, FileSystem fileSystem, Path directory) {
        this.config = fileSystem;
        this.pipeline = new RealDiskCache(size, directory, fileSystem, dispatcher);
    }
}
