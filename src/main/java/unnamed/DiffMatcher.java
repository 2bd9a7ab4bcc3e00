/*
 * Turns a list of matched diagonal runs between an old and a new list into two status arrays, one
 * entry per item, each recording the item's partner index and how it matched. Leftover unmatched
 * items are then paired as moves. The callback answers identity and content equality by index, and
 * the two list sizes come from the DiffRunnable it wraps. removePostponedUpdate is a separate
 * helper over a queue of pending updates.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class DiffMatcher {
    public final ArrayList diagonals;
    public final int[] oldItemStatuses;
    public final int[] newItemStatuses;
    public final ViewerAdapter callback;
    public final int oldListSize;
    public final int newListSize;
    public final boolean detectMoves;

    public DiffMatcher(ViewerAdapter viewerAdapter, ArrayList arrayList, int[] iArr, int[] iArr2) {
        this.diagonals = arrayList;
        this.oldItemStatuses = iArr;
        this.newItemStatuses = iArr2;
        // Both arrays are cleared because 0 marks an unmatched item, and they must be at least as
        // long as the old and new lists.
        Arrays.fill(iArr, 0);
        Arrays.fill(iArr2, 0);
        this.callback = viewerAdapter;
        DiffRunnable diffRunnable = (DiffRunnable) viewerAdapter.target;
        this.oldListSize = diffRunnable.oldList.size();
        this.newListSize = diffRunnable.newList.size();
        this.detectMoves = true;
        // The caller's list is modified. A zero-length run at 0,0 is prepended when the first run
        // does not start there, and one at both list ends is always appended, so every gap lies
        // between two runs.
        DiffSnake snake = arrayList.isEmpty() ? null : (DiffSnake) arrayList.get(0);
        if (snake == null || snake.oldStart != 0 || snake.newStart != 0) {
            arrayList.add(0, new DiffSnake(0, 0, 0));
        }
        arrayList.add(new DiffSnake(this.oldListSize, this.newListSize, 0));
        // Each status packs the matching position shifted left by 4 with a flag in the low bits.
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            DiffSnake snake2 = (DiffSnake) it.next();
            for (int i = 0; i < snake2.size; i++) {
                int i2 = snake2.oldStart + i;
                int i3 = snake2.newStart + i;
                // Flag 1 means equal content and 2 means changed content. For example, old 3
                // matching new 5 with equal contents stores 5<<4|1 = 81 in oldItemStatuses[3] and
                // 3<<4|1 = 49 in newItemStatuses[5].
                int i4 = viewerAdapter.areContentsTheSame(i2, i3) ? 1 : 2;
                this.oldItemStatuses[i2] = (i3 << 4) | i4;
                this.newItemStatuses[i3] = (i2 << 4) | i4;
            }
        }
        if (this.detectMoves) {
            int i5 = 0;
            for (DiffSnake diffSnake : (ArrayList<DiffSnake>) arrayList) {
                int i6;
                while (true) {
                    i6 = diffSnake.oldStart;
                    if (i5 >= i6) {
                        break;
                    }
                    // Each unmatched old index in a gap is paired with the first unmatched new
                    // index in any new-list gap that has the same identity. Moves use flag 8 for
                    // equal content and 4 for changed content.
                    if (this.oldItemStatuses[i5] == 0) {
                        int size = arrayList.size();
                        int index = 0;
                        int i7 = 0;
                        search:
                        while (index < size) {
                            DiffSnake diffSnake2 = (DiffSnake) arrayList.get(index);
                            while (true) {
                                int i8 = diffSnake2.newStart;
                                if (i7 >= i8) {
                                    // On reaching a run's start, the scan jumps to that run's end,
                                    // so only gap positions are ever tested.
                                    i7 = diffSnake2.size + i8;
                                    index++;
                                    break;
                                }
                                if (this.newItemStatuses[i7] == 0 && viewerAdapter.areItemsTheSame(i5, i7)) {
                                    int i9 = viewerAdapter.areContentsTheSame(i5, i7) ? 8 : 4;
                                    this.oldItemStatuses[i5] = (i7 << 4) | i9;
                                    this.newItemStatuses[i7] = i9 | (i5 << 4);
                                    break search;
                                }
                                i7++;
                            }
                        }
                    }
                    i5++;
                }
                // The old-side scan resumes after the current run, so items inside a run are never
                // move candidates.
                i5 = diffSnake.size + i6;
            }
        }
    }

    // Removes the first matching entry and shifts the offsets of the entries queued after it.
    public static DiffPath removePostponedUpdate(ArrayDeque arrayDeque, int i, boolean z) {
        Iterator it = arrayDeque.iterator();
        DiffPath diffPath;
        while (true) {
            if (!it.hasNext()) {
                diffPath = null;
                break;
            }
            diffPath = (DiffPath) it.next();
            if (diffPath.position == i && diffPath.removal == z) {
                it.remove();
                break;
            }
        }
        while (it.hasNext()) {
            DiffPath diffPath2 = (DiffPath) it.next();
            if (z) {
                diffPath2.offset--;
            } else {
                diffPath2.offset++;
            }
        }
        return diffPath;
    }
}
