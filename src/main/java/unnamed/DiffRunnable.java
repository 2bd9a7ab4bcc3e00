/*
 * Runs one of two jobs, chosen by the constructor used. Kind 0 compares oldList with newList
 * through a divide-and-conquer middle-snake search. It keeps a stack of rectangular ranges, finds
 * one matching run in each, splits the range around that run, and collects the matched diagonals.
 * The sorted diagonals and both search arrays go into a DiffMatcher, which is handed to the owning
 * ListDiffer's mainExecutor. Kind 1 assigns transition names to two parallel sets of views.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

public final class DiffRunnable implements Runnable {
    /**
     * Used only by kind 1, as the number of entries to process in each of its four lists.
     */
    public final int size;
    public final int kind;
    public final List newList;
    public final List oldList;
    /**
     * The Runnable given to kind 0, or in kind 1 the second list of views.
     */
    public final Object extra;
    /**
     * In kind 0, the ListDiffer whose executor receives the result; in kind 1, the names for the
     * views in extra.
     */
    public final Object owner;

    public DiffRunnable(ListDiffer owner, List oldList, List newList, int size, Runnable extra) {
        this.kind = 0;
        this.owner = owner;
        this.oldList = oldList;
        this.newList = newList;
        this.size = size;
        this.extra = extra;
    }

    public DiffRunnable(int size, ArrayList oldList, ArrayList newList, ArrayList extra, ArrayList owner) {
        this.kind = 1;
        this.size = size;
        this.oldList = oldList;
        this.newList = newList;
        this.extra = extra;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int index = 0;
        switch (this.kind) {
            case 0:
                {
                    // Its sameContent(x, y) reports whether old position x matches new position y;
                    // x runs along the old list and y along the new one.
                    ViewerAdapter callback = new ViewerAdapter(this, 4);
                    int oldSize = this.oldList.size();
                    int newSize = this.newList.size();
                    ArrayList diagonals = new ArrayList<>();
                    ArrayList ranges = new ArrayList<>();
                    RectBounds rectBounds = new RectBounds();
                    rectBounds.left = 0;
                    rectBounds.right = oldSize;
                    rectBounds.top = 0;
                    rectBounds.bottom = newSize;
                    ranges.add(rectBounds);
                    // Makes room for diagonals from -(old+new)/2 to +(old+new)/2 and keeps the
                    // length odd so center is exact: old 3 and new 4 give 9 slots with center 4.
                    // Both arrays are shared by every range searched.
                    int arraySize = (oldSize + newSize + 1) / 2 * 2 + 1;
                    int[] forward = new int[arraySize];
                    int center = arraySize / 2;
                    int[] backward = new int[arraySize];
                    // Ranges that found no match are kept here and reused as later sub-ranges.
                    ArrayList recycled = new ArrayList<>();
                    while (!ranges.isEmpty()) {
                        // The stack is last in, first out, so the lower-right part pushed last is
                        // searched first.
                        RectBounds range = (RectBounds) ranges.remove(ranges.size() - 1);
                        DiffSegment snake;
                        // searches the middle snake of the range from both ends
                        search: {
                            // A range with no old items or no new items cannot contain a match, so
                            // it yields no segment.
                            if (range.width() >= 1 && range.height() >= 1) {
                                int width = range.width();
                                // Half the total edit length, rounded up, bounds how far the two
                                // searches must go before they meet.
                                int maxSteps = (range.height() + width + 1) / 2;
                                int left = range.left;
                                int startIndex = 1 + center;
                                // Seeds the start of step 0 for both directions through the slot
                                // at k = 1, which k = 0 reads as its neighbour.
                                forward[startIndex] = left;
                                backward[startIndex] = range.right;
                                for (int step = 0; step < maxSteps; step++) {
                                    // When width and height differ by an odd amount, the paths can
                                    // only meet after a forward move, so overlaps are tested here
                                    // only in that case; the backward pass handles the even case.
                                    boolean checkBackward = Math.abs(range.width() - range.height()) % 2 == 1;
                                    int delta = range.width() - range.height();
                                    int lowest = -step;
                                    int k = lowest;
                                    while (true) {
                                        if (k > step) {
                                            snake = null;
                                            break;
                                        }
                                        int startX;
                                        int x;
                                        // Moves right from diagonal k-1 when that diagonal reaches
                                        // further, or when k equals step; otherwise it moves down
                                        // from diagonal k+1.
                                        if (k != lowest && (k == step || forward[k + 1 + center] <= forward[k - 1 + center])) {
                                            startX = forward[k - 1 + center];
                                            x = startX + 1;
                                        } else {
                                            startX = forward[k + 1 + center];
                                            x = startX;
                                        }
                                        int top = range.top;
                                        // Diagonal k links x and y through (x - left) - (y - top)
                                        // = k.
                                        int startY = x - range.left + top - k;
                                        int y;
                                        // After a downward move, the segment's start is placed one
                                        // row above, so the segment includes that insertion.
                                        if (step != 0 && x == startX) {
                                            y = startY;
                                            startY--;
                                        } else {
                                            y = startY;
                                        }
                                        // Slides along matching items for as long as they match.
                                        for (; x < range.right && y < range.bottom && callback.sameContent(x, y); x++, y++) {
                                        }
                                        forward[k + center] = x;
                                        if (checkBackward) {
                                            int backwardK = delta - k;
                                            // A backward frontier on the same diagonal at or
                                            // before x means the two searches have crossed, so
                                            // this move together with its run forms the middle
                                            // segment.
                                            if (backwardK >= lowest + 1 && backwardK <= step - 1 && backward[backwardK + center] <= x) {
                                                snake = new DiffSegment();
                                                snake.startX = startX;
                                                snake.startY = startY;
                                                snake.endX = x;
                                                snake.endY = y;
                                                snake.reverse = false;
                                                break;
                                            }
                                        }
                                        k += 2;
                                    }
                                    if (snake != null) {
                                        break search;
                                    }
                                    boolean checkForward = (range.width() - range.height()) % 2 == 0;
                                    int backwardDelta = range.width() - range.height();
                                    int backK = lowest;
                                    while (true) {
                                        if (backK > step) {
                                            snake = null;
                                            break;
                                        }
                                        int startX;
                                        int x;
                                        // Mirrors the forward choice, moving toward smaller x from
                                        // the bottom-right corner.
                                        if (backK != lowest && (backK == step || backward[backK + 1 + center] >= backward[backK - 1 + center])) {
                                            startX = backward[backK - 1 + center];
                                            x = startX - 1;
                                        } else {
                                            startX = backward[backK + 1 + center];
                                            x = startX;
                                        }
                                        // Backward diagonals are measured from the bottom-right
                                        // corner of the range.
                                        int y = range.bottom - (range.right - x - backK);
                                        int startY = step != 0 && x == startX ? y + 1 : y;
                                        // Slides backward while the items just before x and y
                                        // match.
                                        for (; x > range.left && y > range.top && callback.sameContent(x - 1, y - 1); x--, y--) {
                                        }
                                        backward[backK + center] = x;
                                        if (checkForward) {
                                            int forwardK = backwardDelta - backK;
                                            // The searches have crossed once the forward frontier
                                            // on the matching diagonal has reached at least x.
                                            if (forwardK >= lowest && forwardK <= step && forward[forwardK + center] >= x) {
                                                snake = new DiffSegment();
                                                snake.startX = x;
                                                snake.startY = y;
                                                snake.endX = startX;
                                                snake.endY = startY;
                                                // Because this run was found from the end, its start
                                                // is where the slide stopped and its end is where
                                                // the move began.
                                                snake.reverse = true;
                                                break;
                                            }
                                        }
                                        backK += 2;
                                    }
                                    if (snake != null) {
                                        break search;
                                    }
                                }
                            }
                            snake = null;
                        }
                        if (snake != null) {
                            if (snake.diagonalSize() > 0) {
                                int endY = snake.endY;
                                int startY = snake.startY;
                                int yLength = endY - startY;
                                int endX = snake.endX;
                                int startX = snake.startX;
                                int xLength = endX - startX;
                                // Equal spans give a diagonal covering the whole length. A forward
                                // segment that began with a down or right move starts one step
                                // later: from start (2,1) to end (4,4) the y span is larger, so
                                // the diagonal begins at (2,2). A reverse segment keeps its start.
                                diagonals.add(yLength != xLength
                                        ? snake.reverse ? new DiffDiagonal(startX, startY, snake.diagonalSize())
                                        : yLength > xLength ? new DiffDiagonal(startX, ++startY, snake.diagonalSize()) : new DiffDiagonal(++startX, startY, snake.diagonalSize()) : new DiffDiagonal(startX, startY, xLength));
                            }
                            RectBounds next;
                            if (recycled.isEmpty()) {
                                next = new RectBounds();
                            } else {
                                next = (RectBounds) recycled.remove(recycled.size() - 1);
                            }
                            // The upper-left part covers everything before the segment's start.
                            next.left = range.left;
                            next.top = range.top;
                            next.right = snake.startX;
                            next.bottom = snake.startY;
                            ranges.add(next);
                            range.right = range.right;
                            range.bottom = range.bottom;
                            // The popped range is reused for the part after the segment's end.
                            range.left = snake.endX;
                            range.top = snake.endY;
                            ranges.add(range);
                        } else {
                            recycled.add(range);
                        }
                    }
                    // Sorting by position restores the diagonals to order, since the stack does
                    // not find them in order.
                    Collections.sort(diagonals, ListOrdering.byPosition);
                    // The DiffMatcher receives the callback, the sorted diagonals and both search
                    // arrays; it is then passed, wrapped in a TaskRunnable together with this
                    // runnable, to the owner's mainExecutor.
                    DiffMatcher result = new DiffMatcher(callback, diagonals, forward, backward);
                    ((ListDiffer) this.owner).mainExecutor.execute(new TaskRunnable(8, this, result, false));
                    return;
                }
            default:
                // Each index pairs a view in oldList with a name in newList, and a view in extra
                // with a name in owner, so all four lists need at least size entries.
                for (; index < this.size; index++) {
                    View view = (View) ((ArrayList) this.oldList).get(index);
                    String name = (String) ((ArrayList) this.newList).get(index);
                    WeakHashMap map = TagStore.viewMap;
                    ViewTransitions.setTransitionName(view, name);
                    ViewTransitions.setTransitionName((View) ((ArrayList) this.extra).get(index), (String) ((ArrayList) this.owner).get(index));
                }
                return;
        }
    }
}
