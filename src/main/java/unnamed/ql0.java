/*
 * Base for file operations on zy1 paths, with one shared instance in a. The static block picks
 * NioFileSystem when java.nio.file.Files can be loaded and BaseFileSystem otherwise.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public abstract class ql0 {
    public static final BaseFileSystem a;

    static {
        BaseFileSystem baseFileSystem;
        try {
            Class.forName("java.nio.file.Files");
            baseFileSystem = new NioFileSystem();
        } catch (ClassNotFoundException unused) {
            baseFileSystem = new BaseFileSystem();
        }
        a = baseFileSystem;
        String separator = zy1.A;
        String property = System.getProperty("java.io.tmpdir");
        // getClass() fails fast with a NullPointerException when java.io.tmpdir is not set.
        property.getClass();
        ShapeBase.toPath(property);
        new bl2(Objects.requireNonNull(bl2.class.getClassLoader()));
    }

    public final void e(zy1 path) {
        path.getClass();
        d(path);
    }

    public final boolean f(zy1 path) {
        path.getClass();
        // A path exists when i returns metadata for it; a null answer counts as absent.
        return i(path) != null;
    }

    public final m70 h(zy1 path) {
        path.getClass();
        m70 metadata = i(path);
        if (metadata != null) {
            return metadata;
        }
        // A missing file is reported to Logger2.failWith. The null after it is reached only if
        // that call returns.
        Logger2.failWith(path, "no such file: ");
        return null;
    }

    public abstract ys2 a(zy1 path);

    public abstract void b(zy1 source, zy1 target);

    public abstract void c(zy1 path);

    public abstract void d(zy1 path);

    public abstract List g(zy1 path);

    public abstract m70 i(zy1 path);

    public abstract y21 j(zy1 path);

    public abstract ys2 k(zy1 path);

    public abstract xt2 l(zy1 path);
}
