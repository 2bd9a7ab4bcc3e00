/*
 * Manages one fixed-size segment of BufferedChannelKt.SEGMENT_SIZE cells in a sequence, each backed by two neighbouring
 * entries of one AtomicReferenceArray. The odd entry (index * 2 + 1) holds the cell's state:
 * getElement reads it, setElement writes it and casState swaps it atomically. The even entry is
 * only ever cleared through setState. processCell moves a cell out of a waiting state, and
 * finishCell then reports the cell's global number to the owner when the cell was not flagged as a
 * sender.
 */
package unnamed;
import kotlinx.coroutines.channels.BufferedChannelKt;

import kotlin.coroutines.CoroutineContext;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ChannelSegment extends SequenceSegment {
   /**
    * Receives global cell numbers through onCellCancelled from finishCell.
    */
   public final FrameSource owner;
   // Each cell uses two slots: index * 2 and index * 2 + 1.
   public final AtomicReferenceArray slots;

   public ChannelSegment(long id, ChannelSegment prev, FrameSource owner, int pointers) {
      super(id, prev, pointers);
      this.owner = owner;
      this.slots = new AtomicReferenceArray(BufferedChannelKt.SEGMENT_SIZE * 2);
   }

   @Override
   public final int getSegmentSize() {
      return BufferedChannelKt.SEGMENT_SIZE;
   }

   /**
    * Loops until it has read a state it can act on; each pass re-reads the odd entry. If BufferedChannelKt.SEGMENT_SIZE were
    * 32, index 35 would be handled as cell 3 with the sender flag set.
    */
   @Override
   public final void processCell(int index, CoroutineContext context) {
      int segmentSize = BufferedChannelKt.SEGMENT_SIZE;
      // Indices at or above the segment size are flagged and mapped back into range.
      boolean isSender = index >= segmentSize;
      if (isSender) {
         index -= segmentSize;
      }

      this.slots.get(index * 2);

      while(true) {
         Object state = this.getElement(index);
         if (state instanceof CellWaiter || state instanceof BufferWaiter) {
            // A waiter becomes lj.j for sender-flagged indices and lj.k otherwise; if another
            // thread changed the cell first, the loop re-reads it.
            if (!this.casState(state, index, isSender ? lj.j : lj.k)) {
               continue;
            }

            this.setState(index, null);
            this.finishCell(index, !isSender);
            if (isSender) {
               this.owner.getClass();
            }
         } else if (state == lj.j || state == lj.k) {
            this.setState(index, null);
            if (isSender) {
               this.owner.getClass();
            }
         } else if (state == lj.g || state == lj.f) {
            // lj.g and lj.f are spun on until the cell leaves them, while lj.i, lj.d and lj.l
            // return with nothing changed.
            continue;
         } else if (state != lj.i && state != lj.d && state != lj.l) {
            StateChecks.fail(state, "unexpected state: ");
         }

         return;
      }
   }

   /**
    * Retries only while the entry still holds expected (by reference) and returns false as soon as
    * any other value is seen.
    */
   public final boolean casState(Object expected, int index, Object update) {
      int slot = index * 2 + 1;
      AtomicReferenceArray slots;
      do {
         slots = this.slots;
         if (slots.compareAndSet(slot, expected, update)) {
            return true;
         }
      } while(slots.get(slot) == expected);

      return false;
   }

   public final Object getElement(int index) {
      return this.slots.get(index * 2 + 1);
   }

   /**
    * The global number is computed in long, so large ids cannot overflow int; id 3 with size 32
    * and index 5 gives 101.
    */
   public final void finishCell(int index, boolean isReceiver) {
      if (isReceiver) {
         FrameSource owner = this.owner;
         long segmentSize = BufferedChannelKt.SEGMENT_SIZE;
         owner.onCellCancelled(this.id * segmentSize + index);
      }

      this.onSlotCleared();
   }

   public final void setElement(int index, Object value) {
      this.slots.set(index * 2 + 1, value);
   }

   public final void setState(int index, Object value) {
      this.slots.set(index * 2, value);
   }
}
