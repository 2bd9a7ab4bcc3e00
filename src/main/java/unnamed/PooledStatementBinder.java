/*
 * Reusable holder for SQL bind arguments and their query text, kept in a static pool keyed by
 * capacity. obtain hands out the smallest pooled binder whose capacity covers the requested
 * highest index, or builds a new one. Bind calls record a type code and a value for each 1-based
 * index. copyTo replays them onto another StatementBinder, and release puts the binder back. The
 * pool is shared across threads and guarded by its own monitor.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Pooled {@link PreparedQuery} and {@link StatementBinder} implementation.
 */
public final class PooledStatementBinder implements PreparedQuery, StatementBinder {

    /**
     * Keyed by capacity; put replaces any binder already stored under the same capacity, so at
     * most one binder per capacity is kept.
     */
    public static final TreeMap<Integer, PooledStatementBinder> pool = new TreeMap<>();
    public volatile String query;
    public int highestIndex;
    public final int capacity;
    /**
     * Type code per index: 1 null, 2 long, 3 double, 4 text, 5 blob; a fresh array holds 0 until
     * an index is bound.
     */
    public final int[] bindTypes;
    public final long[] longValues;
    public final double[] doubleValues;
    public final String[] textValues;
    public final byte[][] blobValues;

    /**
     * @param capacity The number of arguments this instance can support.
     */
    public PooledStatementBinder(int capacity) {
        this.capacity = capacity;

        // One extra slot because indices are 1-based, and copyTo never reads slot 0. Example:
        // capacity 3 gives arrays of length 4 that serve indices 1-3.
        int limit = capacity + 1;
        bindTypes = new int[limit];
        longValues = new long[limit];
        doubleValues = new double[limit];
        textValues = new String[limit];
        blobValues = new byte[limit][];
    }

    /**
     * Returns a pooled binder able to hold the given index, or a new one if none is pooled.
     *
     * @param highestIndex The highest binding index.
     * @param query    The query.
     */
    public static final PooledStatementBinder obtain(int highestIndex, String query) {

        synchronized (pool) {

            // ceilingEntry picks the smallest capacity that is at least highestIndex: with
            // capacities 4 and 10 pooled, a request for 5 takes the 10.
            Map.Entry<Integer, PooledStatementBinder> entry = pool.ceilingEntry(highestIndex);

            if (entry != null) {
                // The binder is removed from the pool before it is returned, so no two callers
                // hold the same binder.
                pool.remove(entry.getKey());
                PooledStatementBinder binder = entry.getValue();

                binder.query = query;
                binder.highestIndex = highestIndex;
                return binder;
            }
        }


        // Built outside the lock; a new binder has exactly highestIndex as its capacity.
        PooledStatementBinder binder = new PooledStatementBinder(highestIndex);
        binder.query = query;
        binder.highestIndex = highestIndex;
        return binder;
    }

    @Override
    public final void bindBlob(int index, byte[] value) {
        bindTypes[index] = 5;
        blobValues[index] = value;
    }

    // No-op
    @Override
    public final void close() {
    }

    @Override
    public final void bindLong(int index, long value) {
        bindTypes[index] = 2;
        longValues[index] = value;
    }

    @Override
    public final void bindNull(int index) {
        bindTypes[index] = 1;
    }

    /**
     * Returns this binder to the pool, trimming the pool when it grows past 15 entries.
     */
    public final void release() {
        // When the pool exceeds 15 entries, it drops the largest capacities until 10 remain; for
        // example, 16 entries lose their 6 largest.
        synchronized (pool) {

            pool.put(capacity, this);

            if (pool.size() > 15) {
                int count = pool.size() - 10;

                Iterator iterator = pool.descendingKeySet().iterator();
                while (count > 0) {
                    count--;
                    iterator.next();
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public final void bindText(int index, String value) {
        bindTypes[index] = 4;
        textValues[index] = value;
    }

    @Override
    public final String getQuery() {
        String q = query;
        // Returns null with a log, instead of throwing, when obtain has not set a query.
        if (q == null) {
            Logger2.verbose("Required value was null.");
            return null;
        }
        return q;
    }

    @Override
    public final void bindDouble(int index, double value) {
        bindTypes[index] = 3;
        doubleValues[index] = value;
    }

    @Override
    public final void copyTo(StatementBinder program) {

        // Replays indices 1..highestIndex in order and skips any index with another type code. A
        // null text or blob logs a warning and stops the replay, leaving later indices unbound on
        // program.
        int highIndex = highestIndex;
        for (int index = 1; index <= highIndex; index++) {
            int type = bindTypes[index];
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type != 4) {
                            if (type == 5) {
                                byte[] blob = blobValues[index];
                                if (blob == null) {
                                    Logger2.warn("Required value was null.");
                                    break;
                                } else {
                                    program.bindBlob(index, blob);
                                }
                            }
                        } else {
                            String text = textValues[index];
                            if (text == null) {
                                Logger2.warn("Required value was null.");
                                break;
                            } else {
                                program.bindText(index, text);
                            }
                        }
                    } else {
                        program.bindDouble(index, doubleValues[index]);
                    }
                } else {
                    program.bindLong(index, longValues[index]);
                }
            } else {
                program.bindNull(index);
            }
            if (index == highIndex) {
                return;
            }
        }
    }
}
