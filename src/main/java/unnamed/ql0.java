/*
 * Base for file operations on okio paths, with one shared instance in a. The static block picks
 * NioSystemFileSystem when java.nio.file.Files can be loaded and JvmSystemFileSystem otherwise.
 */
package unnamed;
import okio.internal.ResourceFileSystem;
import okio.Path;
import okio.FileMetadata;
import okio.Source;
import okio.Sink;
import okio.FileHandle;

import java.util.List;
import java.util.Objects;

public abstract class ql0 {
    public static final okio.JvmSystemFileSystem a;

    static {
        okio.JvmSystemFileSystem baseFileSystem;
        try {
            Class.forName("java.nio.file.Files");
            baseFileSystem = new okio.NioSystemFileSystem();
        } catch (ClassNotFoundException unused) {
            baseFileSystem = new okio.JvmSystemFileSystem();
        }
        a = baseFileSystem;
        String separator = Path.DIRECTORY_SEPARATOR;
        String property = System.getProperty("java.io.tmpdir");
        // getClass() fails fast with a NullPointerException when java.io.tmpdir is not set.
        property.getClass();
        Path.get(property);
        new ResourceFileSystem(Objects.requireNonNull(ResourceFileSystem.class.getClassLoader()), false, a);
    }

    public final void e(Path path) {
        path.getClass();
        d(path);
    }

    public final boolean f(Path path) {
        path.getClass();
        // A path exists when i returns metadata for it; a null answer counts as absent.
        return i(path) != null;
    }

    public final FileMetadata h(Path path) {
        path.getClass();
        FileMetadata metadata = i(path);
        if (metadata != null) {
            return metadata;
        }
        // A missing file is reported to Logger2.failWith. The null after it is reached only if
        // that call returns.
        Logger2.failWith(path, "no such file: ");
        return null;
    }

    public abstract Sink a(Path path);

    public abstract void b(Path source, Path target);

    public abstract void c(Path path);

    public abstract void d(Path path);

    public abstract List g(Path path);

    public abstract FileMetadata i(Path path);

    public abstract FileHandle j(Path path);

    public abstract Sink k(Path path);

    public abstract Source l(Path path);
}
