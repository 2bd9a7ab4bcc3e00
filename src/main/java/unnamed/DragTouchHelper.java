/*
 * Tracks a swipe or drag of one RecyclerView item and draws it, acting as an item decoration and a
 * child-attach listener. The touch code fills initialTouchX/Y and the pointer fields.
 * checkSelectForSwipe picks an item once movement passes the touch slop, select switches the
 * selected holder and action state, and updateDxDy keeps dX/dY within the allowed directions. When
 * a selection ends, select queues an ItemRecoverAnimation; onDraw interpolates it each frame and
 * onDrawOver drops it once it has ended. Direction bits are 1 up, 2 down, 4 left and 8 right, and
 * the movement flags hold one byte of these per action state.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class DragTouchHelper extends RecyclerDecoration implements ChildAttachListener {
	public float initialTouchX;
	public float initialTouchY;
	public float dX;
	public float dY;
	public float selectedStartX;
	public float selectedStartY;
	/**
	 * Direction bits of the selected item for the current action state, cut from its movement
	 * flags in select; getSelectedDxDy uses them to choose between the live offset and the view's
	 * translation.
	 */
	public int selectedFlags;
	public int touchSlop;
	/**
	 * Parallel lists filled by chooseDropTarget: overlapping holders ordered by ascending squared
	 * center distance, with each distance at the same index in swapDistances.
	 */
	public ArrayList swapTargets;
	public ArrayList swapDistances;
	public GestureDetectorWrapper gestureDetector;
	public DragGestureListener dragGestureListener;
	public Rect tempRect;
	public long dragStartTime;
	public final SwipeActionHelper helperCallback;
	public final ArrayList pendingAnimations = new ArrayList<View>();
	public final float[] tmpPosition = new float[2];
	public RecyclerView.ViewHolder selected = null;
	public RecyclerView recyclerView;
	/**
	 * -1 means no pointer is tracked, and the fling checks run only when the value is above -1.
	 */
	public int activePointerId = -1;
	/**
	 * This class sets it to 1 for a swipe and 2 for a drag; it starts at 0, which equals neither,
	 * so checkSelectForSwipe may start a swipe.
	 */
	public int actionState = 0;
	/**
	 * Holds animations for items that were released and are still settling; onDraw paints them and
	 * onDrawOver prunes them.
	 */
	public final ArrayList recoverAnimations = new ArrayList<ItemRecoverAnimation>();
	public final IndexedRunnable flingRunnable = new IndexedRunnable(this, 14);
	public VelocityTracker velocityTracker;
	public View draggedView = null;
	public final DragItemTouchListener gestureListener = new DragItemTouchListener(this);

	public DragTouchHelper(SwipeActionHelper swipeActionHelper) {
		this.helperCallback = swipeActionHelper;
	}

	/**
	 * True when point (f, f2) lies within the view's size placed at offset (f3, f4), edges
	 * included; e.g. a 100x50 view at (10, 20) contains (110, 70) but not (111, 70).
	 */
	public static boolean isInsideView(View view, float f, float f2, float f3, float f4) {
		return f >= f3 && f <= ((float) view.getWidth()) + f3 && f2 >= f4 && f2 <= ((float) view.getHeight()) + f4;
	}

	@Override
	public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerState state) {
		// Clears the rect so the decoration adds no spacing around any child.
		rect.setEmpty();
	}

	/**
	 * Paints each recovering item at its interpolated position, then the selected item last, with
	 * its live offset, so it sits on top. On an axis where start equals target, the view's current
	 * translation is used; otherwise the position is start + (target − start) × progress, e.g.
	 * start 0, target 300 and progress 0.5 give 150.
	 */
	@Override
	public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
		float f;
		float f2 = 0.0f;
		if (this.selected != null) {
			float[] fArr = this.tmpPosition;
			getSelectedDxDy(fArr);
			f2 = fArr[0];
			f = fArr[1];
		} else {
			f = 0.0f;
		}
		RecyclerView.ViewHolder selectedHolder = this.selected;
		int i = this.actionState;
		SwipeActionHelper swipeActionHelper = this.helperCallback;
		swipeActionHelper.getClass();
		ArrayList arrayList = this.recoverAnimations;
		int size = arrayList.size();
		for (int i2 = 0; i2 < size; i2++) {
			ItemRecoverAnimation animation = (ItemRecoverAnimation) arrayList.get(i2);
			RecyclerView.ViewHolder holder = animation.viewHolder;
			float f3 = animation.startX;
			float f4 = animation.targetX;
			if (f3 == f4) {
				animation.x = holder.itemView.getTranslationX();
			} else {
				animation.x = ((f4 - f3) * animation.progress) + f3;
			}
			float f5 = animation.startY;
			float f6 = animation.targetY;
			if (f5 == f6) {
				animation.y = holder.itemView.getTranslationY();
			} else {
				animation.y = ((f6 - f5) * animation.progress) + f5;
			}
			// Saving and restoring around each drawChild call keeps one item's canvas changes from
			// affecting the next.
			int iSave = canvas.save();
			swipeActionHelper.drawChild(canvas, recyclerView, animation.viewHolder, animation.x, animation.actionState, false);
			canvas.restoreToCount(iSave);
		}
		if (selectedHolder != null) {
			int iSave2 = canvas.save();
			swipeActionHelper.drawChild(canvas, recyclerView, selectedHolder, f2, i, true);
			canvas.restoreToCount(iSave2);
		}
	}

	/**
	 * Prunes recover animations that have ended, walking backwards so a removal does not shift
	 * entries still to be visited. It invalidates the list while any animation is still running,
	 * so frames keep coming until all have settled.
	 */
	@Override
	public final void onDrawOver(Canvas canvas, RecyclerView recyclerView) {
		float f;
		float f2;
		if (this.selected != null) {
			float[] fArr = this.tmpPosition;
			getSelectedDxDy(fArr);
			f = fArr[0];
			f2 = fArr[1];
		} else {
			f = 0.0f;
			f2 = 0.0f;
		}
		RecyclerView.ViewHolder selectedHolder = this.selected;
		this.helperCallback.getClass();
		ArrayList arrayList = this.recoverAnimations;
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			ItemRecoverAnimation animation = (ItemRecoverAnimation) arrayList.get(i);
			int iSave = canvas.save();
			View view = animation.viewHolder.itemView;
			canvas.restoreToCount(iSave);
		}
		if (selectedHolder != null) {
			canvas.restoreToCount(canvas.save());
		}
		boolean zIsRunning = false;
		for (int i2 = size - 1; i2 >= 0; i2--) {
			ItemRecoverAnimation animation2 = (ItemRecoverAnimation) arrayList.get(i2);
			boolean z = animation2.ended;
			// An ended animation stays in the list while pendingCleanup is set; only animations
			// that have not ended count as running.
			if (!z || animation2.pendingCleanup) {
				if (!z) {
					zIsRunning = true;
				}
			} else {
				arrayList.remove(i2);
			}
		}
		if (zIsRunning) {
			recyclerView.invalidate();
		}
	}

	/**
	 * Returns 8 (right) or 4 (left) when a horizontal swipe should complete, or 0. The direction
	 * follows the sign of dX. A fling in that same direction that meets the speed threshold and is
	 * faster than the vertical speed is checked first. Otherwise |dX| must exceed the list width
	 * times 10 and the direction must be allowed in i.
	 */
	public final int getSwipeFlagsHorizontal(RecyclerView.ViewHolder viewHolder, int i) {
		if ((i & 12) != 0) {
			int i2 = this.dX > 0.0f ? 8 : 4;
			VelocityTracker velocityTracker = this.velocityTracker;
			SwipeActionHelper swipeActionHelper = this.helperCallback;
			if (velocityTracker != null && this.activePointerId > -1) {
				swipeActionHelper.getClass();
				// Computes velocities in pixels per second, since the units argument is 1000 ms.
				velocityTracker.computeCurrentVelocity(1000, Float.MAX_VALUE);
				float xVelocity = this.velocityTracker.getXVelocity(this.activePointerId);
				float yVelocity = this.velocityTracker.getYVelocity(this.activePointerId);
				int i3 = xVelocity > 0.0f ? 8 : 4;
				float fAbs = Math.abs(xVelocity);
				if ((i3 & i) != 0 && i2 == i3 && fAbs >= Float.MAX_VALUE && fAbs > Math.abs(yVelocity)) {
					return i3;
				}
			}
			float width = this.recyclerView.getWidth();
			swipeActionHelper.getClass();
			viewHolder.getClass();
			if ((i & i2) != 0 && Math.abs(this.dX) > width * 10.0f) {
				return i2;
			}
		}
		return 0;
	}

	/**
	 * Starts a swipe on the item under the pointer once movement passes touchSlop. This happens
	 * only when nothing is selected, i is 2 and no drag is active. It stops while the list itself
	 * is being dragged (scroll state 1), when the dominant axis is one the layout manager scrolls,
	 * or when the motion goes in a direction the item's swipe bits forbid. i2 is the pointer index
	 * used for the direction check.
	 */
	public final void checkSelectForSwipe(int i, int i2, MotionEvent motionEvent) {
		if (this.selected != null || i != 2 || this.actionState == 2) {
			return;
		}
		SwipeActionHelper swipeActionHelper = this.helperCallback;
		swipeActionHelper.getClass();
		if (this.recyclerView.getScrollState() == 1) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
		RecyclerView.ViewHolder viewHolder = null;
		int i3 = this.activePointerId;
		if (i3 != -1) {
			int pointerIndex = motionEvent.findPointerIndex(i3);
			float fX = motionEvent.getX(pointerIndex) - this.initialTouchX;
			float fY = motionEvent.getY(pointerIndex) - this.initialTouchY;
			float fAbs = Math.abs(fX);
			float fAbs2 = Math.abs(fY);
			float f = this.touchSlop;
			// Example: with slop 8, a move of (20, 5) in a vertical list passes because the
			// horizontal axis dominates and the list cannot scroll that way; in a horizontal list
			// the move is left to scrolling.
			if ((fAbs >= f || fAbs2 >= f) && ((fAbs <= fAbs2 || !layoutManager.canScrollHorizontally()) && (fAbs2 <= fAbs || !layoutManager.canScrollVertically()))) {
				View targetView = findSwipeTargetView(motionEvent);
				if (targetView != null) {
					viewHolder = this.recyclerView.getChildViewHolder(targetView);
				}
			}
		}
		if (viewHolder != null) {
			RecyclerView recyclerView = this.recyclerView;
			int movementFlags = swipeActionHelper.getMovementFlags(recyclerView, viewHolder);
			WeakHashMap weakHashMap = ViewCompatUtils.animatorMap;
			// Bits 8–15 of the converted movement flags hold the swipe directions; a result of 0
			// means the item cannot be swiped.
			int swipeFlags = (SwipeActionHelper.toAbsoluteDirection(movementFlags, recyclerView.getLayoutDirection()) & 65280) >> 8;
			if (swipeFlags == 0) {
				return;
			}
			float x = motionEvent.getX(i2);
			float y = motionEvent.getY(i2);
			float f2 = x - this.initialTouchX;
			float f3 = y - this.initialTouchY;
			float fAbs3 = Math.abs(f2);
			float fAbs4 = Math.abs(f3);
			float f4 = this.touchSlop;
			if (fAbs3 < f4 && fAbs4 < f4) {
				return;
			}
			if (fAbs3 > fAbs4) {
				if (f2 < 0.0f && (swipeFlags & 4) == 0) {
					return;
				}
				if (f2 > 0.0f && (swipeFlags & 8) == 0) {
					return;
				}
			} else {
				if (f3 < 0.0f && (swipeFlags & 1) == 0) {
					return;
				}
				if (f3 > 0.0f && (swipeFlags & 2) == 0) {
					return;
				}
			}
			// The offsets are reset so the swipe starts from the item's own position.
			this.dY = 0.0f;
			this.dX = 0.0f;
			this.activePointerId = motionEvent.getPointerId(0);
			select(viewHolder, 1);
		}
	}

	/**
	 * Vertical counterpart of getSwipeFlagsHorizontal: returns 2 (down) or 1 (up) from the sign of
	 * dY, checking the fling first and then |dY| against the list height times 10, or returns 0.
	 */
	public final int getSwipeFlagsVertical(RecyclerView.ViewHolder viewHolder, int i) {
		if ((i & 3) != 0) {
			int i2 = this.dY > 0.0f ? 2 : 1;
			VelocityTracker velocityTracker = this.velocityTracker;
			SwipeActionHelper swipeActionHelper = this.helperCallback;
			if (velocityTracker != null && this.activePointerId > -1) {
				swipeActionHelper.getClass();
				velocityTracker.computeCurrentVelocity(1000, Float.MAX_VALUE);
				float xVelocity = this.velocityTracker.getXVelocity(this.activePointerId);
				float yVelocity = this.velocityTracker.getYVelocity(this.activePointerId);
				int i3 = yVelocity > 0.0f ? 2 : 1;
				float fAbs = Math.abs(yVelocity);
				if ((i3 & i) != 0 && i3 == i2 && fAbs >= Float.MAX_VALUE && fAbs > Math.abs(xVelocity)) {
					return i3;
				}
			}
			float height = this.recyclerView.getHeight();
			swipeActionHelper.getClass();
			viewHolder.getClass();
			if ((i & i2) != 0 && Math.abs(this.dY) > height * 10.0f) {
				return i2;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Cancels and removes the newest recover animation for this holder, scanning from the end, and
	 * stops at the first match, so at most one entry is removed per call. z is ORed into
	 * overridden.
	 */
	public final void removeAnimation(RecyclerView.ViewHolder viewHolder, boolean z) {
		ArrayList arrayList = this.recoverAnimations;
		for (int size = arrayList.size() - 1; size >= 0; size--) {
			ItemRecoverAnimation animation = (ItemRecoverAnimation) arrayList.get(size);
			if (animation.viewHolder == viewHolder) {
				animation.overridden |= z;
				if (!animation.ended) {
					animation.animator.cancel();
				}
				arrayList.remove(size);
				return;
			}
		}
	}

	/**
	 * Hit-tests in drawing order, topmost first: the selected item at its dragged position, then
	 * recovering items from newest to oldest at their animated positions, and finally the
	 * recycler's own child lookup.
	 */
	public final View findSwipeTargetView(MotionEvent motionEvent) {
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		RecyclerView.ViewHolder selectedHolder = this.selected;
		if (selectedHolder != null) {
			View view = selectedHolder.itemView;
			if (isInsideView(view, x, y, this.selectedStartX + this.dX, this.selectedStartY + this.dY)) {
				return view;
			}
		}
		ArrayList arrayList = this.recoverAnimations;
		for (int size = arrayList.size() - 1; size >= 0; size--) {
			ItemRecoverAnimation animation = (ItemRecoverAnimation) arrayList.get(size);
			View view2 = animation.viewHolder.itemView;
			if (isInsideView(view2, x, y, animation.x, animation.y)) {
				return view2;
			}
		}
		return this.recyclerView.findChildViewUnder(x, y);
	}

	/**
	 * Writes the selected view's offset from its layout position into fArr. On an axis the
	 * selection may move along, this is start + delta − current left/top, e.g. start 100, dX 30
	 * and left 100 give 30; on any other axis it is the view's translation. selected must be
	 * non-null.
	 */
	public final void getSelectedDxDy(float[] fArr) {
		if ((this.selectedFlags & 12) != 0) {
			fArr[0] = (this.selectedStartX + this.dX) - this.selected.itemView.getLeft();
		} else {
			fArr[0] = this.selected.itemView.getTranslationX();
		}
		if ((this.selectedFlags & 3) != 0) {
			fArr[1] = (this.selectedStartY + this.dY) - this.selected.itemView.getTop();
		} else {
			fArr[1] = this.selected.itemView.getTranslationY();
		}
	}

	/**
	 * During a drag, collects the children that overlap the dragged item's current bounds, nearest
	 * first, then picks the one the item has moved farthest past in its direction of travel. It
	 * returns early while a layout is pending, and until the item has moved at least half its
	 * height vertically or half its width horizontally from its layout position.
	 */
	public final void chooseDropTarget(RecyclerView.ViewHolder viewHolder) {
		if (this.recyclerView.isLayoutRequested() || this.actionState != 2) {
			return;
		}
		this.helperCallback.getClass();
		int i = (int) (this.selectedStartX + this.dX);
		int i2 = (int) (this.selectedStartY + this.dY);
		if (Math.abs(i2 - viewHolder.itemView.getTop()) < viewHolder.itemView.getHeight() * 0.5f && Math.abs(i - viewHolder.itemView.getLeft()) < viewHolder.itemView.getWidth() * 0.5f) {
			return;
		}
		ArrayList arrayList = this.swapTargets;
		if (arrayList == null) {
			this.swapTargets = new ArrayList<>();
			this.swapDistances = new ArrayList<>();
		} else {
			// The lists are reused between calls and cleared so that candidates from the last pass
			// do not carry over.
			arrayList.clear();
			this.swapDistances.clear();
		}
		int iRound = Math.round(this.selectedStartX + this.dX);
		int iRound2 = Math.round(this.selectedStartY + this.dY);
		int width = viewHolder.itemView.getWidth() + iRound;
		int height = viewHolder.itemView.getHeight() + iRound2;
		int i3 = (iRound + width) / 2;
		int i4 = (iRound2 + height) / 2;
		RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
		int childCount = layoutManager.getChildCount();
		for (int i5 = 0; i5 < childCount; i5++) {
			View child = layoutManager.getChildAt(i5);
			if (child != viewHolder.itemView) {
				if (child.getBottom() >= iRound2 && child.getTop() <= height && child.getRight() >= iRound && child.getLeft() <= width) {
					RecyclerView.ViewHolder childHolder = this.recyclerView.getChildViewHolder(child);
					int iAbs = Math.abs(i3 - ((child.getRight() + child.getLeft()) / 2));
					int iAbs2 = Math.abs(i4 - ((child.getBottom() + child.getTop()) / 2));
					// Squared distance keeps the ordering without a square root; e.g. center
					// offsets 3 and 4 give 25.
					int i6 = (iAbs * iAbs) + (iAbs2 * iAbs2);
					int size = this.swapTargets.size();
					int i7 = 0;
					// Linear insertion keeps swapDistances ascending; e.g. with [4, 25], a new 9
					// goes in at index 1.
					for (int i8 = 0; i8 < size && i6 > ((Integer) this.swapDistances.get(i8)).intValue(); i8++) {
						i7++;
					}
					this.swapTargets.add(i7, childHolder);
					this.swapDistances.add(i7, Integer.valueOf(i6));
				}
			}
		}
		ArrayList arrayList2 = this.swapTargets;
		if (arrayList2.size() == 0) {
			return;
		}
		int width2 = viewHolder.itemView.getWidth() + i;
		int height2 = viewHolder.itemView.getHeight() + i2;
		int left = i - viewHolder.itemView.getLeft();
		int top = i2 - viewHolder.itemView.getTop();
		int size2 = arrayList2.size();
		int i9 = -1;
		RecyclerView.ViewHolder target = null;
		for (int i10 = 0; i10 < size2; i10++) {
			RecyclerView.ViewHolder candidate = (RecyclerView.ViewHolder) arrayList2.get(i10);
			// For each direction moved, a candidate qualifies when the dragged edge has passed its
			// matching edge and it lies farther that way than the item's layout position; the
			// largest overshoot wins.
			if (left > 0) {
				int right = candidate.itemView.getRight() - width2;
				if (right < 0 && candidate.itemView.getRight() > viewHolder.itemView.getRight()) {
					int iAbs3 = Math.abs(right);
					if (iAbs3 > i9) {
						target = candidate;
						i9 = iAbs3;
					}
				}
			}
			if (left < 0) {
				int left2 = candidate.itemView.getLeft() - i;
				if (left2 > 0 && candidate.itemView.getLeft() < viewHolder.itemView.getLeft()) {
					int iAbs4 = Math.abs(left2);
					if (iAbs4 > i9) {
						target = candidate;
						i9 = iAbs4;
					}
				}
			}
			if (top < 0) {
				int top2 = candidate.itemView.getTop() - i2;
				if (top2 > 0 && candidate.itemView.getTop() < viewHolder.itemView.getTop()) {
					int iAbs5 = Math.abs(top2);
					if (iAbs5 > i9) {
						target = candidate;
						i9 = iAbs5;
					}
				}
			}
			if (top > 0) {
				int bottom = candidate.itemView.getBottom() - height2;
				if (bottom < 0 && candidate.itemView.getBottom() > viewHolder.itemView.getBottom()) {
					int iAbs6 = Math.abs(bottom);
					if (iAbs6 > i9) {
						target = candidate;
						i9 = iAbs6;
					}
				}
			}
		}
		// With no winner, both lists are emptied.
		if (target == null) {
			this.swapTargets.clear();
			this.swapDistances.clear();
		} else {
			target.getAbsoluteAdapterPosition();
			viewHolder.getAbsoluteAdapterPosition();
			this.recyclerView.getClass();
		}
	}

	/**
	 * Switches the selection to viewHolder with action state i (1 swipe, 2 drag); a null
	 * viewHolder ends the current selection. If the previous holder is still attached, it gets an
	 * ItemRecoverAnimation: a swipe that passes the fling or distance check animates off-screen in
	 * its direction, and anything else animates back to rest. Then the new holder's flags and
	 * start position are recorded, the parent is told whether to intercept touches, and the list
	 * is redrawn.
	 */
	public final void select(RecyclerView.ViewHolder viewHolder, int i) {
		RecyclerView.ViewHolder prevSelected = this.selected;
		if (viewHolder == prevSelected && i == this.actionState) {
			return;
		}
		this.dragStartTime = Long.MIN_VALUE;
		int iDefaultDragDirectionMask = this.actionState;
		boolean zIsScrolling = false;
		removeAnimation(viewHolder, true);
		this.actionState = i;
		if (i == 2) {
			if (viewHolder == null) {
				Logger3.error("Must pass a ViewHolder when dragging");
				return;
			}
			this.draggedView = viewHolder.itemView;
		}
		// Mask up to and including this state's byte, e.g. state 1 gives (1 << 16) − 1. After the
		// shift by actionState × 8 further down, only that state's byte remains.
		int i2 = (1 << (i * 8 + 8)) - 1;
		SwipeActionHelper swipeActionHelper = this.helperCallback;
		if (prevSelected != null) {
			if (prevSelected.itemView.getParent() != null) {
				int swipeDir = 0;
				// A swipe can complete only when neither the old nor the new state is a drag;
				// otherwise swipeDir stays 0 and the targets stay 0, so the item returns to rest.
				if (iDefaultDragDirectionMask != 2 && this.actionState != 2) {
					RecyclerView recyclerView = this.recyclerView;
					int movementFlags = swipeActionHelper.getMovementFlags(recyclerView, prevSelected);
					RecyclerView recyclerView2 = this.recyclerView;
					WeakHashMap weakHashMap = ViewCompatUtils.animatorMap;
					int swipeFlags = (SwipeActionHelper.toAbsoluteDirection(movementFlags, recyclerView2.getLayoutDirection()) & 65280) >> 8;
					if (swipeFlags != 0) {
						int i3 = (movementFlags & 65280) >> 8;
						// The dominant axis is checked first, and the other axis is the fallback.
						if (Math.abs(this.dX) > Math.abs(this.dY)) {
							swipeDir = getSwipeFlagsHorizontal(prevSelected, swipeFlags);
							if (swipeDir > 0) {
								if ((i3 & swipeDir) == 0) {
									// If the chosen bit is not among the holder's own swipe bits,
									// it is converted with toRelativeDirection.
									swipeDir = SwipeActionHelper.toRelativeDirection(swipeDir, this.recyclerView.getLayoutDirection());
								}
							} else {
								swipeDir = getSwipeFlagsVertical(prevSelected, swipeFlags);
								if (swipeDir <= 0) {
									swipeDir = 0;
								}
							}
						} else {
							int swipeFlagsVertical = getSwipeFlagsVertical(prevSelected, swipeFlags);
							if (swipeFlagsVertical > 0) {
								swipeDir = swipeFlagsVertical;
							} else {
								int swipeFlagsHorizontal = getSwipeFlagsHorizontal(prevSelected, swipeFlags);
								if (swipeFlagsHorizontal > 0) {
									if ((i3 & swipeFlagsHorizontal) == 0) {
										swipeFlagsHorizontal = SwipeActionHelper.toRelativeDirection(swipeFlagsHorizontal, this.recyclerView.getLayoutDirection());
									}
									swipeDir = swipeFlagsHorizontal;
								}
							}
						}
					}
				}
				VelocityTracker velocityTracker = this.velocityTracker;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					this.velocityTracker = null;
				}
				float targetX = 0.0f;
				float targetY = 0.0f;
				// The target is a full list height or width with the sign of the offset; e.g. dX
				// −40 with width 1080 gives −1080.
				if (swipeDir == 1 || swipeDir == 2) {
					targetY = Math.signum(this.dY) * this.recyclerView.getHeight();
				} else if (swipeDir == 4 || swipeDir == 8 || swipeDir == 16 || swipeDir == 32) {
					targetX = Math.signum(this.dX) * this.recyclerView.getWidth();
				}
				// Animation kind: 8 when a drag ends, 2 for a completed swipe, 4 otherwise. It
				// picks the item animator's move or remove duration, or 200 or 250 ms when there
				// is no item animator.
				int i4 = iDefaultDragDirectionMask == 2 ? 8 : swipeDir > 0 ? 2 : 4;
				float[] fArr = this.tmpPosition;
				getSelectedDxDy(fArr);
				float f = fArr[0];
				float f2 = fArr[1];
				ItemRecoverAnimation animation = new ItemRecoverAnimation(this, prevSelected, iDefaultDragDirectionMask, f, f2, targetX, targetY, swipeDir, prevSelected);
				RecyclerView recyclerView3 = this.recyclerView;
				swipeActionHelper.getClass();
				RecyclerView.ItemAnimator itemAnimator = recyclerView3.getItemAnimator();
				long j = itemAnimator == null ? i4 == 8 ? 200L : 250L : i4 == 8 ? itemAnimator.getMoveDuration() : itemAnimator.getRemoveDuration();
				ValueAnimator valueAnimator = animation.animator;
				valueAnimator.setDuration(j);
				this.recoverAnimations.add(animation);
				// The holder is kept from being recycled while its animation runs.
				prevSelected.setIsRecyclable(false);
				valueAnimator.start();
				zIsScrolling = true;
			} else {
				if (prevSelected.itemView == this.draggedView) {
					this.draggedView = null;
				}
				RecyclerView recyclerView4 = this.recyclerView;
				swipeActionHelper.getClass();
				recyclerView4.getClass();
			}
			this.selected = null;
		}
		if (viewHolder != null) {
			RecyclerView recyclerView5 = this.recyclerView;
			int flags = swipeActionHelper.getMovementFlags(recyclerView5, viewHolder);
			WeakHashMap weakHashMap2 = ViewCompatUtils.animatorMap;
			// Keeps only this action state's byte of the movement flags; e.g. drag state 2 takes
			// bits 16–23 and shifts them down to 0–7.
			this.selectedFlags = (SwipeActionHelper.toAbsoluteDirection(flags, recyclerView5.getLayoutDirection()) & i2) >> (this.actionState * 8);
			this.selectedStartX = viewHolder.itemView.getLeft();
			this.selectedStartY = viewHolder.itemView.getTop();
			this.selected = viewHolder;
			if (i == 2) {
				viewHolder.itemView.performHapticFeedback(0);
			}
		}
		ViewParent parent = this.recyclerView.getParent();
		if (parent != null) {
			// Keeps ancestors from intercepting the gesture while an item is selected, and
			// releases them once the selection is cleared.
			parent.requestDisallowInterceptTouchEvent(this.selected != null);
		}
		if (!zIsScrolling) {
			this.recyclerView.getLayoutManager().f = true;
		}
		swipeActionHelper.getClass();
		this.recyclerView.invalidate();
	}

	/**
	 * Sets dX/dY to the pointer's distance from the initial touch, then clamps out directions
	 * missing from i. Without 4 (left), dX cannot go negative; without 8 (right), it cannot go
	 * positive; 1 and 2 do the same for dY. Example: i = 8 and a move of −30 gives dX 0.
	 */
	public final void updateDxDy(int i, int i2, MotionEvent motionEvent) {
		float x = motionEvent.getX(i2);
		float y = motionEvent.getY(i2);
		float f = x - this.initialTouchX;
		this.dX = f;
		this.dY = y - this.initialTouchY;
		if ((i & 4) == 0) {
			this.dX = Math.max(0.0f, f);
		}
		if ((i & 8) == 0) {
			this.dX = Math.min(0.0f, this.dX);
		}
		if ((i & 1) == 0) {
			this.dY = Math.max(0.0f, this.dY);
		}
		if ((i & 2) == 0) {
			this.dY = Math.min(0.0f, this.dY);
		}
	}
}
