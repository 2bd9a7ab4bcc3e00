/*
 * Wraps a byte sequence as a file system path that accepts both '/' and '\' separators and drive
 * letters such as C:. Ordering, equality and hashing all come from the raw bytes, so two paths
 * that differ only in separator style are distinct. segments splits the part after the root.
 * relativeTo compares two segment lists and writes .. steps plus the remaining segments into an
 * okio Buffer, which PathOps.toPath turns back into a path. parent and volumeLetter inspect the
 * bytes directly, while root detection and resolve go through PathOps.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;

import java.io.File;
import java.util.ArrayList;

public final class FilePath implements Comparable {
    /**
     * Platform separator, used by relativeTo only when PathOps.slashOf yields null for both paths.
     */
    public static final String SEPARATOR;
    public final PathBytes path;

    static {
        String separator = File.separator;
        separator.getClass();
        SEPARATOR = separator;
    }

    public FilePath(PathBytes path) {
        path.getClass();
        this.path = path;
    }

    /**
     * Orders paths byte-wise through compareBytes; a null argument fails the getClass check and a
     * non-FilePath fails the cast.
     */
    @Override
    public final int compareTo(Object obj) {
        FilePath other = (FilePath) obj;
        other.getClass();
        return this.path.compareBytes(other.path);
    }

    public final boolean equals(Object obj) {
        return (obj instanceof FilePath) && Intrinsics.areEqual(((FilePath) obj).path, this.path);
    }

    public final int hashCode() {
        return this.path.hashCode();
    }

    public final ArrayList segments() {
        ArrayList list = new ArrayList();
        PathBytes bytes = this.path;
        // A rootLength of -1 is read as no root, so splitting starts at byte 0. A backslash right
        // after the root is skipped so it does not produce an empty first segment.
        int rootLength = PathOps.rootLength(this);
        if (rootLength == -1) {
            rootLength = 0;
        } else if (rootLength < bytes.size() && bytes.byteAt(rootLength) == 92) {
            rootLength++;
        }
        int size = bytes.size();
        int start = rootLength;
        while (rootLength < size) {
            // 47 and 92 are the ASCII codes of '/' and '\'. Each one closes the segment begun at
            // start, so a/b/c gives a, b, c, and two separators in a row yield an empty segment.
            if (bytes.byteAt(rootLength) == 47 || bytes.byteAt(rootLength) == 92) {
                list.add(bytes.substring(start, rootLength));
                start = rootLength + 1;
            }
            rootLength++;
        }
        // A trailing separator leaves start at the end, so no empty last segment is added.
        if (start < bytes.size()) {
            list.add(bytes.substring(start, bytes.size()));
        }
        return list;
    }

    public final String toString() {
        return this.path.decodeText();
    }


    public final Character volumeLetter() {
        PathBytes bytes = this.path;
        // A drive letter is recognised only when the path has no '/' anywhere, is at least two
        // bytes long and has ':' (58) as its second byte, so C:\x gives 'C' while C:/x gives null.
        if (PathBytes.indexOf(bytes, PathOps.SLASH) != -1 || bytes.size() < 2 || bytes.byteAt(1) != 58) {
            return null;
        }
        char c = (char) bytes.byteAt(0);
        // '{' and '[' come right after 'z' and 'Z', so only ASCII letters pass.
        if (('a' > c || c >= '{') && ('A' > c || c >= '[')) {
            return null;
        }
        return Character.valueOf(c);
    }

    public final FilePath parent() {
        PathBytes dot = PathOps.DOT;
        PathBytes bytes = this.path;
        if (!Intrinsics.areEqual(bytes, dot)) {
            PathBytes slash = PathOps.SLASH;
            if (!Intrinsics.areEqual(bytes, slash)) {
                PathBytes backslash = PathOps.BACKSLASH;
                if (!Intrinsics.areEqual(bytes, backslash)) {
                    PathBytes dotDot = PathOps.DOT_DOT;
                    bytes.getClass();
                    dotDot.getClass();
                    // A path that is .. or ends in a separator followed by .. has no computable
                    // parent and gives null.
                    if (bytes.rangeEquals(bytes.size() - dotDot.data.length, dotDot, dotDot.data.length) && (bytes.size() == 2 || bytes.rangeEquals(bytes.size() - 3, slash, 1) || bytes.rangeEquals(bytes.size() - 3, backslash, 1))) {
                        return null;
                    }
                    // The last '/' wins; the last '\' is used only when the path contains no '/'
                    // at all.
                    int k = PathBytes.lastIndexOf(bytes, slash);
                    if (k == -1) {
                        k = PathBytes.lastIndexOf(bytes, backslash);
                    }
                    // Cases in order: a separator at index 2 after a drive letter keeps the drive
                    // root, so C:\x gives C:\ and C:\ gives null; a path whose first byte is a
                    // backslash and whose last separator is at index 1 gives null; no separator
                    // and no drive gives .; a separator at index 0 gives that root byte, so /a
                    // gives /; otherwise the bytes before the separator are kept, so a/b/c gives
                    // a/b; a drive with no separator keeps C: from C:x and gives null for C:
                    // itself.
                    return k == 2 && volumeLetter() != null ? bytes.size() == 3 ? null : new FilePath(PathBytes.slice(bytes, 0, 3, 1)) : k == 1 && bytes.rangeEquals(0, backslash, backslash.size()) ? null : k != -1 || volumeLetter() == null ? k == -1 ? new FilePath(dot) : k == 0 ? new FilePath(PathBytes.slice(bytes, 0, 1, 1)) : new FilePath(PathBytes.slice(bytes, 0, k, 1)) : bytes.size() == 2 ? null : new FilePath(PathBytes.slice(bytes, 0, 2, 1));
                }
            }
        }
        // ., / and \ themselves have no parent.
        return null;
    }

    public final File toFile() {
        return new File(this.path.decodeText());
    }

    public final FilePath relativeTo(FilePath other) {
        other.getClass();
        PathBytes otherPath = other.path;
        PathBytes bytes = this.path;
        FilePath root = null;
        int rootLength = PathOps.rootLength(this);
        // Both roots must be equal or both absent; otherwise the paths cannot be expressed
        // relative to each other.
        FilePath thisRoot = rootLength != -1 ? new FilePath(bytes.substring(0, rootLength)) : root;
        int otherRootLength = PathOps.rootLength(other);
        if (otherRootLength != -1) {
            root = new FilePath(otherPath.substring(0, otherRootLength));
        }
        if (!Intrinsics.areEqual(thisRoot, root)) {
            throw new IllegalArgumentException(("Paths of different roots cannot be relative to each other: " + this + " and " + other).toString());
        }
        ArrayList list = segments();
        ArrayList list2 = other.segments();
        int min = Math.min(list.size(), list2.size());
        int i = 0;
        while (i < min && Intrinsics.areEqual(list.get(i), list2.get(i))) {
            i++;
        }
        // The paths count as the same when every segment of the shorter list matched and the byte
        // lengths agree; that case returns the current-directory path.
        boolean differs = true ^ (i == min && bytes.size() == otherPath.size());
        if (!differs) {
            return NoteStyles.parse(".");
        }
        // A .. among the other path's unmatched segments cannot be undone without knowing the real
        // directory name, so that case throws below.
        if (list2.subList(i, list2.size()).indexOf(PathOps.DOT_DOT) == -1) {
            Buffer buffer = new Buffer();
            PathBytes slash = PathOps.slashOf(other);
            // The separator comes from the other path first, then from this one, then from the
            // platform separator.
            if (slash == null && (slash = PathOps.slashOf(this)) == null) {
                slash = PathOps.slashFor(SEPARATOR);
            }
            int size = list2.size();
            // Writes one .. step per unmatched segment of the other path, then this path's
            // unmatched segments. For this a/b/c against a/d, the buffer holds ../b/c/ before
            // PathOps.toPath converts it.
            for (int i2 = i; i2 < size; i2++) {
                buffer.writeBytes(PathOps.DOT_DOT);
                buffer.writeBytes(slash);
            }
            int size2 = list.size();
            while (i < size2) {
                buffer.writeBytes((PathBytes) list.get(i));
                buffer.writeBytes(slash);
                i++;
            }
            return PathOps.toPath(buffer, false);
        }
        throw new IllegalArgumentException(("Impossible relative path to resolve: " + this + " and " + other).toString());
    }

    public final FilePath resolve(String str) {
        // The text is written into a buffer, turned into a path, and resolved against this path
        // through PathOps.resolve.
        str.getClass();
        Buffer buffer = new Buffer();
        buffer.writeText(str);
        return PathOps.resolve(this, PathOps.toPath(buffer, false), false);
    }
}
