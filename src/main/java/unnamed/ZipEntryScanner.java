/*
 * Groups several small deferred tasks, chosen by a case number, over one captured value. The main
 * one, case 2, finds the roots of a class loader's class path. Directories reached through file
 * URLs become (file system, path) roots. Jars found through their manifest URLs are opened, and
 * their zip central directory is read and indexed into a ZipArchive rooted at ScanRequest.ROOT.
 * Both kinds of root are returned together, with the jar roots passed first. The other cases pass
 * a list through, call a factory, resolve an owner, size an empty array or delegate to a worker.
 * Any throwable is rethrown unwrapped.
 */
package unnamed;
import kotlin.ExceptionsKt;
import kotlin.Pair;

import kotlin.jvm.functions.Function0;
import androidx.work.Worker;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

public final class ZipEntryScanner extends BaseLambda implements Function0 {
    public final int caseId;
    public final Object value;

    public ZipEntryScanner(Object value, int caseId) {
        super(0);
        this.caseId = caseId;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        try {
            Object value = this.value;
            switch (this.caseId) {
                case 0:
                    // Returns the captured list itself.
                    return (List) value;
                case 1:
                    return (OwnerHandle) ((OwnerFactory) value).invoke();
                case 2: {
                    ScanRequest request = (ScanRequest) value;
                    ClassLoader loader = request.loader;
                    FileSource fileSystem = request.fileSystem;

                    // Plain directories on the class path.
                    List<Pair> fileRoots = new ArrayList<>();
                    // The empty resource name yields each class path root that is a directory.
                    Enumeration<URL> elements = loader.getResources("");
                    elements.getClass();
                    for (URL url : Collections.list(elements)) {
                        url.getClass();
                        Pair fsAndPath = null;
                        // Only "file" URLs become roots; other protocols are skipped.
                        if (ObjectUtils.areEqual(url.getProtocol(), "file")) {
                            String separator = ZipPath.SEPARATOR;
                            ZipPath p1 = ShapeBase.fromFile(new File(url.toURI()));
                            fsAndPath = new Pair(fileSystem, p1);
                        }
                        if (fsAndPath != null) {
                            fileRoots.add(fsAndPath);
                        }
                    }

                    // Jar files on the class path, opened as zip archives.
                    Enumeration<URL> elements2 = loader.getResources("META-INF/MANIFEST.MF");
                    elements2.getClass();
                    List<Pair> jarRoots = new ArrayList<>();
                    for (URL url2 : Collections.list(elements2)) {
                        url2.getClass();
                        String uriString = url2.toString();
                        uriString.getClass();
                        Pair connectionKey = null;
                        // Only manifests inside local jar files count; URLs of any other form are
                        // skipped.
                        if (StringUtils.startsWith(uriString, "jar:file:", false)) {
                            int exclamationIndex = StringUtils2.indexOf(6, uriString, "!");
                            if (exclamationIndex != -1) {
                                String separator = ZipPath.SEPARATOR;
                                // Drops the "jar:" prefix and everything from "!" on. For example,
                                // "jar:file:/app/lib.jar!/META-INF/MANIFEST.MF" gives
                                // "file:/app/lib.jar".
                                ZipPath zipPath = ShapeBase.fromFile(new File(URI.create(uriString.substring(4, exclamationIndex))));
                                ReadHandle fileWrapper = fileSystem.openReadOnly(zipPath);
                                ZipArchive archive;
                                try {
                                    long size = fileWrapper.size();
                                    // The end record is at least 22 bytes long, so this is the
                                    // last position where it can start. A shorter file cannot be a
                                    // zip.
                                    long pos = size - 22L;
                                    if (pos < 0L) {
                                        throw new IOException("not a zip: size=" + fileWrapper.size());
                                    }
                                    // The zip comment holds at most 65535 bytes, so the backward
                                    // search stops about that far from the end. Small files are
                                    // searched down to offset 0.
                                    long endMinPos = Math.max(size - 65558L, 0L);

                                    // Scan backwards for the end-of-central-directory record.
                                    ZipReader src;
                                    int diskNumber;
                                    int cdStartDisk;
                                    long cdEntryCount;
                                    long entryCount;
                                    while (true) {
                                        // Each step opens a reader one byte earlier. With a
                                        // 1000-byte file and no comment, the signature matches at
                                        // once at 978. With a 10-byte comment it is found ten
                                        // steps later, at 968.
                                        src = new ZipReader(fileWrapper.readAt(pos));
                                        try {
                                            if (src.readInt() == 101010256) {
                                                // Masking with 0xffff reads the 16-bit fields as
                                                // unsigned, so a stored 0xFFFF becomes 65535 rather
                                                // than -1.
                                                diskNumber = src.readShort() & 0xffff;
                                                cdStartDisk = src.readShort() & 0xffff;
                                                cdEntryCount = src.readShort() & 0xffff;
                                                entryCount = src.readShort() & 0xffff;
                                                break;
                                            }
                                        } catch (Throwable t) {
                                            src.close();
                                            throw t;
                                        }
                                        src.close();
                                        pos--;
                                        if (pos < endMinPos) {
                                            throw new IOException("not a zip: end of central directory signature not found");
                                        }
                                    }

                                    ZipDirectory record;
                                    int commentLength;
                                    try {
                                        // Only single-disk archives are read. Both disk numbers
                                        // must be 0, and the entry count for this disk must equal
                                        // the total.
                                        if (cdEntryCount != entryCount || diskNumber != 0 || cdStartDisk != 0) {
                                            throw new IOException("unsupported zip: spanned");
                                        }
                                        // Skips the central directory size, which is not needed.
                                        src.skip(4L);
                                        // The offset is unsigned 32-bit. Masking keeps 0x80000000
                                        // as 2147483648 instead of a negative value.
                                        long directoryOffset = src.readInt() & 0xffffffffL;
                                        commentLength = src.readShort() & 0xffff;
                                        record = new ZipDirectory(cdEntryCount, directoryOffset, commentLength);
                                        // Passes over the comment bytes. The comment length is
                                        // kept so a ZIP64 record can reuse it.
                                        src.skipBytes(commentLength);
                                    } catch (Throwable t) {
                                        src.close();
                                        throw t;
                                    }
                                    src.close();

                                    // A ZIP64 locator right before the record points to the ZIP64 record.
                                    long locatorPos = pos - 20L;
                                    if (locatorPos > 0L) {
                                        ZipReader zipReader = new ZipReader(fileWrapper.readAt(locatorPos));
                                        try {
                                            if (zipReader.readInt() == 117853008) {
                                                int zip64EocdDisk = zipReader.readInt();
                                                long zip64EocdOffset = zipReader.readLong();
                                                // The locator's total disk count must be 1, and the
                                                // ZIP64 record must be on disk 0.
                                                if (zipReader.readInt() != 1 || zip64EocdDisk != 0) {
                                                    throw new IOException("unsupported zip: spanned");
                                                }
                                                ZipReader zipReader2 = new ZipReader(fileWrapper.readAt(zip64EocdOffset));
                                                ZipDirectory eocd;
                                                try {
                                                    int sig = zipReader2.readInt();
                                                    if (sig != 101075792) {
                                                        throw new IOException("bad zip: expected " + AndroidUtils.toHexString(101075792) + " but was " + AndroidUtils.toHexString(sig));
                                                    }
                                                    // Skips the record size and the two version fields
                                                    // to reach the disk numbers.
                                                    zipReader2.skip(12L);
                                                    int diskNumber64 = zipReader2.readInt();
                                                    int diskWithCentralDir = zipReader2.readInt();
                                                    long entryCount64 = zipReader2.readLong();
                                                    // Applies the same single-disk rule as the classic
                                                    // record, now with 64-bit entry counts.
                                                    if (entryCount64 != zipReader2.readLong() || diskNumber64 != 0 || diskWithCentralDir != 0) {
                                                        throw new IOException("unsupported zip: spanned");
                                                    }
                                                    // Skips the central directory size to reach its
                                                    // 64-bit offset.
                                                    zipReader2.skip(8L);
                                                    long centralDirectoryOffset = zipReader2.readLong();
                                                    // The ZIP64 values replace the classic record but
                                                    // keep the comment length read earlier.
                                                    eocd = new ZipDirectory(entryCount64, centralDirectoryOffset, commentLength);
                                                } catch (Throwable t) {
                                                    try {
                                                        zipReader2.close();
                                                    } catch (Throwable suppressed) {
                                                        // A failing close is attached as suppressed, so the
                                                        // original error is the one thrown.
                                                        ExceptionsKt.addSuppressed(t, suppressed);
                                                    }
                                                    throw t;
                                                }
                                                zipReader2.close();
                                                record = eocd;
                                            }
                                        } catch (Throwable t) {
                                            try {
                                                zipReader.close();
                                            } catch (Throwable suppressed) {
                                                ExceptionsKt.addSuppressed(t, suppressed);
                                            }
                                            throw t;
                                        }
                                        zipReader.close();
                                    }

                                    // Read the central directory entries.
                                    ArrayList entries = new ArrayList<>();
                                    ZipReader directoryReader = new ZipReader(fileWrapper.readAt(record.centralDirectoryOffset));
                                    try {
                                        long entryTotal = record.entryCount;
                                        // Reads exactly entryCount entries, in order, from the
                                        // start of the directory. Entries the filter rejects are
                                        // still read, so the reader stays aligned on the next
                                        // entry.
                                        for (long index = 0L; index < entryTotal; index++) {
                                            ZipEntryRecord entry = AndroidUtils.readEntry(directoryReader);
                                            // Every local header must lie before the central
                                            // directory. An offset at or beyond it marks the
                                            // archive as bad.
                                            if (entry.offset >= record.centralDirectoryOffset) {
                                                throw new IOException("bad zip: local file header offset >= central directory offset");
                                            }
                                            ZipPath rootPath = ScanRequest.ROOT;
                                            if (PathFilter.keep(entry.path)) {
                                                entries.add(entry);
                                            }
                                        }
                                    } catch (Throwable t) {
                                        try {
                                            directoryReader.close();
                                        } catch (Throwable suppressed) {
                                            ExceptionsKt.addSuppressed(t, suppressed);
                                        }
                                        throw t;
                                    }
                                    directoryReader.close();
                                    // The kept entries are indexed into an insertion-ordered map
                                    // that backs the archive.
                                    LinkedHashMap map = AndroidUtils.buildIndex(entries);
                                    archive = new ZipArchive(zipPath, fileSystem, map);
                                } catch (Throwable t) {
                                    if (fileWrapper != null) {
                                        try {
                                            fileWrapper.close();
                                        } catch (Throwable suppressed) {
                                            ExceptionsKt.addSuppressed(t, suppressed);
                                        }
                                    }
                                    throw t;
                                }
                                try {
                                    // The read handle is closed once the index is built, and a
                                    // failure to close is ignored here. Failures before this point
                                    // close the handle and rethrow.
                                    fileWrapper.close();
                                } catch (Throwable ignored) {
                                }
                                connectionKey = new Pair(archive, ScanRequest.ROOT);
                            }
                        }
                        if (connectionKey != null) {
                            jarRoots.add(connectionKey);
                        }
                    }
                    // In the combined result the jar roots come first, followed by the directory
                    // roots.
                    return CollectionUtils.plus(jarRoots, fileRoots);
                }
                case 3:
                    return OwnerSupport.resolve((OwnerHandle) value);
                case 4:
                    // Creates an array with one null slot per source; three sources give an array
                    // of three nulls.
                    return new FlowValue[((FlowSource[]) value).length];
                default:
                    return ((Worker) value).c();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked because T is erased, so the throwable leaves as-is and checked
        // exceptions escape undeclared.
        throw (T) thrown;
    }
}
