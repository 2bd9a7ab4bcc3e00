/*
 * Tracks pre-layout and post-layout info for each view holder in pooled InfoRecord objects,
 * alongside a sparse array of disappearing holders. Flag bits on a record mark which info is
 * present (4 for pre, 8 for post). Once neither bit is left, the record is removed from the map,
 * cleared and returned to the pool.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ViewHolderInfoStore {
    public final ArraySetStorage infoMap = new ArraySetStorage(0);
    public final HolderSparseArray disappearingHolders = new HolderSparseArray();

    public ViewHolderInfoStore() {
    }

    /**
     * Creates and stores a pooled record on first use; a second call overwrites the earlier post
     * info.
     */
    public final void recordPostInfo(ViewHolder viewHolder, HolderInfo info) {
        InfoRecord record = (InfoRecord)this.infoMap.get(viewHolder);
        if (record == null) {
            record = InfoRecord.obtain();
            this.infoMap.put(viewHolder, record);
        }

        record.postInfo = info;
        record.flags |= 8;
    }

    /**
     * flags must be exactly 4 or 8. For a record with flags 12, popping 8 returns postInfo and
     * leaves flags 4; popping 4 afterwards returns preInfo and frees the record. If the holder is
     * absent or its bit is not set, the result is null.
     */
    public final HolderInfo popInfo(ViewHolder viewHolder, int flags) {
        int index = this.infoMap.indexOfKey(viewHolder);
        if (index >= 0) {
            InfoRecord record = (InfoRecord)this.infoMap.valueAt(index);
            if (record != null && (record.flags & flags) != 0) {
                record.flags &= ~flags;

                HolderInfo info;
                if (flags == 4) {
                    info = record.preInfo;
                } else {
                    if (flags != 8) {
                        Logger2.throwIllegalArgument("Must provide flag PRE or POST");
                        return null;
                    }

                    info = record.postInfo;
                }

                // 12 is the pre and post bits together; the appeared bit 1 alone does not keep a
                // record alive.
                if ((record.flags & 12) == 0) {
                    this.infoMap.removeAt(index);
                    record.flags = 0;
                    record.preInfo = null;
                    record.postInfo = null;
                    InfoRecord.pool.release(record);
                }

                return info;
            }
        }

        return null;
    }

    public final void clearAppearedFlag(ViewHolder viewHolder) {
        InfoRecord record = (InfoRecord)this.infoMap.get(viewHolder);
        if (record != null) {
            record.flags = record.flags & ~1;
        }
    }

    public final void removeViewHolder(ViewHolder viewHolder) {
        HolderSparseArray disappearing = this.disappearingHolders;

        int idx;
        // Scans from the end and marks only the first match as DELETED, setting garbage instead of
        // shifting the remaining entries.
        for(idx = disappearing.size() - 1; idx >= 0; --idx) {
            Object candidate = disappearing.valueAt(idx);
            if (viewHolder == candidate) {
                Object entry = disappearing.values[idx];
                Object removed = AndroidUtils2.DELETED;
                if (entry != removed) {
                    disappearing.values[idx] = removed;
                    disappearing.garbage = true;
                }
                break;
            }
        }

        InfoRecord record = (InfoRecord)this.infoMap.remove(viewHolder);
        if (record != null) {
            // The record is cleared before release so the pool keeps no references to holder info.
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            InfoRecord.pool.release(record);
        }

    }
}
