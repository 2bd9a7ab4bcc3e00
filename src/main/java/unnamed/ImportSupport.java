/*
 * Migrates legacy import receipts into an import session's own database, and compares two files
 * byte for byte. migrateLegacyReceipts runs only when the session guard is not ready and the
 * session database differs from the default one. It then wraps a LegacyWorkspaceMigration in a
 * transaction block and returns either the suspension marker or Unit.INSTANCE.
 * filesHaveSameContent streams both files in 64 KiB chunks and stops at the first differing byte.
 */
package unnamed;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

import ai.brironex.data.db.BrironexDatabase;
import ai.brironex.data.db.dao.LegacyImportReceiptDao;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public abstract class ImportSupport {

    public static final ScopeCollector scopeCollector = new ScopeCollector();

    // Runs the legacy migration in a transaction on the session's database.
    public static Object migrateLegacyReceipts(Context context, ImportSession importSession, ParallelLoader parallelLoader) {
        // When guard.inner.ready is already true, nothing is migrated: the method logs and returns
        // null.
        if (!importSession.guard.inner.ready) {
            BrironexDatabase db = BrironexDatabase.Companion.getDatabase(context);
            BrironexDatabase targetDb = importSession.openDatabase();
            // The migration needs two distinct database instances. If the session hands back the
            // default database, the method logs and returns null.
            if (db != targetDb) {
                LegacyImportReceiptDao receiptDao = targetDb.legacyImportReceiptDao();
                LegacyWorkspaceMigration block = new LegacyWorkspaceMigration(receiptDao, db, targetDb, context, importSession, null);
                Object obj = MathUtils.withTransaction(targetDb, new TransactionBlock(1, block, targetDb, null), parallelLoader);
                // A suspended transaction passes COROUTINE_SUSPENDED straight up so the caller can
                // resume later; otherwise completion is reported as Unit.INSTANCE.
                if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return obj;
                }
                return Unit.INSTANCE;
            }
            Logger2.error("Check failed.");
            return null;
        }
        Logger2.error("Check failed.");
        return null;
    }

    // Compares the two files chunk by chunk; file2 must be a regular file of the same length.
    public static boolean filesHaveSameContent(File file, File file2) throws IOException {
        // Cheap checks come first: a missing or non-regular file2, or a length difference, returns
        // false without opening any stream.
        if (!file2.isFile() || file.length() != file2.length()) {
            return false;
        }
        DataInputStream first = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 8192));
        boolean same = true;
        try {
            DataInputStream second = new DataInputStream(new BufferedInputStream(new FileInputStream(file2), 8192));
            try {
                byte[] firstBuffer = new byte[65536];
                byte[] secondBuffer = new byte[65536];
                int chunk;
                chunks:
                for (long remaining = file.length(); remaining > 0L; remaining -= chunk) {
                    // The chunk is capped at 65536, so the int cast never overflows. For example,
                    // a 100000-byte file is read as 65536 bytes, then 34464.
                    chunk = (int) Math.min(remaining, 65536L);
                    // readFully reads exactly chunk bytes or throws, so a file that shrinks during
                    // the compare fails instead of comparing stale buffer contents.
                    first.readFully(firstBuffer, 0, chunk);
                    second.readFully(secondBuffer, 0, chunk);
                    IntRange range = MathUtils.until(0, chunk);
                    if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                        Iterator iterator = range.iterator();
                        while (((IntProgressionIterator) iterator).hasNext) {
                            int index = ((IntProgressionIterator) iterator).nextInt();
                            if (firstBuffer[index] != secondBuffer[index]) {
                                same = false;
                                // The first mismatch leaves both loops at once, but the streams
                                // are still closed below.
                                break chunks;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // closeFinally closes the inner stream without losing the original exception. The
                // outer handler then closes the first stream as well.
                CloseableKt.closeFinally(second, e);
                throw e;
            }
            second.close();
        } catch (Throwable e) {
            CloseableKt.closeFinally(first, e);
            throw e;
        }
        first.close();
        return same;
    }
}
