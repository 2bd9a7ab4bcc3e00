/*
 * Starts one queued batch of RecyclerView item animations, with $arity choosing moves (0), changes
 * (1) or additions (any other value). For each item it starts a ViewPropertyAnimator and records
 * the holder in the animator's matching pending list. The listener receives what it needs to
 * finish that item. Afterwards the batch list is emptied and removed from the animator's matching
 * batch collection.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimatorRunnable implements Runnable {

    public final int $arity;
    public final ItemAnimator animator;
    public final ArrayList items;

    /**
     * i becomes $arity and selects the branch in run.
     */
    public AnimatorRunnable(ItemAnimator animator, ArrayList items, int i) {
        this.$arity = i;
        this.animator = animator;
        this.items = items;
    }

    @Override
    public final void run() {
        final ItemAnimator animator = this.animator;
        switch ($arity) {
            default: {
                ArrayList batch = this.items;
                Iterator iterator = batch.iterator();

                while(iterator.hasNext()) {
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = (androidx.recyclerview.widget.RecyclerView.ViewHolder)iterator.next();
                    animator.getClass();
                    final View view = holder.itemView;
                    ViewPropertyAnimator animation = view.animate();
                    // The holder is recorded as a pending addition before its fade starts, so the
                    // animator tracks it while it is in flight.
                    animator.pendingAdditions.add(holder);
                    // Fades the item view to full opacity over addDuration. The listener gets the
                    // holder, view and animation.
                    animation.alpha(1.0F).setDuration(animator.addDuration).setListener(new AddAnimatorListener(animator, holder, view, animation)).start();
                }

                // Emptying the list and dropping it from addBatches marks this batch as fully
                // started.
                batch.clear();
                animator.addBatches.remove(batch);
                break;
            }
            case 1: {
                Iterator iterator = this.items.iterator();

                while(iterator.hasNext()) {
                    ChangeInfo changeInfo = (ChangeInfo)iterator.next();
                    ArrayList pendingChanges = animator.pendingChanges;
                    final ChangeInfo info = changeInfo;
                    final long duration = animator.changeDuration;
                    androidx.recyclerview.widget.RecyclerView.ViewHolder oldHolder = info.oldHolder;
                    // view is always null, so newView is null exactly when newHolder is null. Both
                    // views are null-checked below.
                    final View view = null;
                    View oldView;
                    if (oldHolder == null) {
                        oldView = null;
                    } else {
                        oldView = oldHolder.itemView;
                    }
                    androidx.recyclerview.widget.RecyclerView.ViewHolder newHolder = info.newHolder;
                    View newView;
                    if (newHolder == null) {
                        newView = view;
                    } else {
                        newView = newHolder.itemView;
                    }

                    if (oldView != null) {
                        // The old view slides by destination minus origin while fading out. For
                        // example, fromX 10 and toX 40 gives translationX 30.
                        final ViewPropertyAnimator oldAni = oldView.animate().setDuration(duration);
                        pendingChanges.add(info.oldHolder);
                        oldAni.translationX(info.toX - info.fromX);
                        oldAni.translationY(info.toY - info.fromY);

                        // The final listener argument tells which side finished: 0 for the old
                        // view, 1 for the new one.
                        oldAni.alpha(0.0F).setListener(new ChangeAnimatorListener(animator, info, oldAni, oldView, 0)).start();
                    }

                    if (newView != null) {
                        final ViewPropertyAnimator newAni = newView.animate();
                        pendingChanges.add(info.newHolder);
                        // The new view animates its translation back to 0 and its opacity to 1,
                        // over the same changeDuration.
                        newAni.translationX(0.0F).translationY(0.0F).setDuration(duration).alpha(1.0F).setListener(new ChangeAnimatorListener(animator, info, newAni, newView, 1)).start();
                    }
                }

                ArrayList batch = this.items;
                batch.clear();
                animator.changeBatches.remove(batch);
                break;
            }
            case 0:
                Iterator iterator = this.items.iterator();

                while(iterator.hasNext()) {
                    PreLayoutInfo info = (PreLayoutInfo)iterator.next();
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = info.holder;
                    int left = info.left;
                    int top = info.top;
                    int right = info.right;
                    int bottom = info.bottom;
                    animator.getClass();
                    final View view = holder.itemView;
                    // Deltas are right minus left and bottom minus top. For example, left 100 and
                    // right 160 give deltaX 60, so translationX animates back to 0.
                    int deltaX = right - left;
                    int deltaY = bottom - top;
                    if (deltaX != 0) {
                        view.animate().translationX(0.0F);
                    }
                    if (deltaY != 0) {
                        view.animate().translationY(0.0F);
                    }

                    ViewPropertyAnimator animation = view.animate();
                    animator.pendingMoves.add(holder);
                    // Both deltas go to the listener, so it knows which axes moved. The animation
                    // runs for moveDuration.
                    animation.setDuration(animator.moveDuration).setListener(new ViewAnimatorListener(animator, holder, deltaX, view, deltaY, animation)).start();
                }

            ArrayList batch = this.items;
            batch.clear();
            animator.moveBatches.remove(batch);
        }
    }
}
