/*
 * Implements a mutable set stored in two parallel arrays, one of element hash codes and one of
 * elements, with null stored under hash 0. ResultUtils.findIndex locates an element by value and
 * hash, returning either its slot or the bitwise complement of the slot where it belongs; add,
 * remove and contains all build on that. The arrays grow by about half when full and shrink in
 * removeAt when less than a third is used. Each mutator compares size before and after copying and
 * throws ConcurrentModificationException if it moved.
 */
package unnamed;
import androidx.collection.internal.ContainerHelpersKt;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

// Set kept in parallel arrays of element hash codes and elements
public final class SmallArraySet implements Collection, Set, MutableSetLike, ReadOnlySetLike {
   /**
    * Count of live slots; entries at index size and beyond are spare capacity.
    */
   public int size;
   public int[] hashes = ContainerHelpersKt.EMPTY_INTS;
   public Object[] values = ContainerHelpersKt.EMPTY_OBJECTS;

   public SmallArraySet(int capacity) {
      if (capacity > 0) {
         this.hashes = new int[capacity];
         this.values = new Object[capacity];
      }
   }

   /**
    * Removes and returns the element at index, closing the gap so live entries stay contiguous;
    * removing the only element releases both arrays through clear.
    */
   public final Object removeAt(int index) {
      int oldSize = this.size;
      Object[] oldValues = this.values;
      Object item = oldValues[index];
      if (oldSize <= 1) {
         this.clear();
         return item;
      }

      int newSize = oldSize - 1;
      int[] oldHashes = this.hashes;
      int length = oldHashes.length;
      // Shrinking happens only when the arrays hold more than 8 slots and fewer than a third are
      // used. The new capacity is 8, or one and a half times the old size when that is above 8, so
      // 30 slots holding 9 items shrink to 13.
      int capacity = 8;
      // Shrink the backing arrays once they are less than a third full
      if (length > 8 && oldSize < oldHashes.length / 3) {
         if (oldSize > 8) {
            capacity = oldSize + (oldSize >> 1);
         }

         int[] newHashes = this.hashes = new int[capacity];
         this.values = new Object[capacity];
         if (index > 0) {
            ArrayCopier.copyIntsTo(index, 6, oldHashes, newHashes);
            ArrayCopier.copyObjectsTo(oldValues, this.values, 0, index, 6);
         }

         if (index < newSize) {
            int[] currentHashes = this.hashes;
            int next = index + 1;
            ArrayCopier.copyIntsRange(index, next, oldHashes, currentHashes, oldSize);
            ArrayCopier.copyObjectsRange(oldValues, this.values, index, next, oldSize);
         }
      } else {
         // Without shrinking, the tail slides left over index in place, and the freed last value
         // slot is nulled so the array keeps no stale reference.
         if (index < newSize) {
            int next = index + 1;
            ArrayCopier.copyIntsRange(index, next, oldHashes, oldHashes, oldSize);
            Object[] currentValues = this.values;
            ArrayCopier.copyObjectsRange(currentValues, currentValues, index, next, oldSize);
         }

         this.values[newSize] = null;
      }

      if (oldSize != this.size) {
         throw new ConcurrentModificationException();
      }

      this.size = newSize;
      return item;
   }

   @Override
   public final boolean add(Object element) {
      int oldSize = this.size;
      int index;
      int hash;
      if (element == null) {
         index = ResultUtils.findIndex(this, null, 0);
         hash = 0;
      } else {
         hash = element.hashCode();
         index = ResultUtils.findIndex(this, element, hash);
      }

      // A non-negative index means an equal element is already present, so duplicates are
      // rejected.
      if (index >= 0) {
         return false;
      }

      // A negative result encodes the insertion slot as its complement, so ~(-3) gives slot 2.
      index = ~index;
      int[] oldHashes = this.hashes;
      if (oldSize >= oldHashes.length) {
         // Growth rule: below 4 elements the new capacity is 4, from 4 to 7 it is 8, and from 8 up
         // it is size plus half, so 8 grows to 12.
         int capacity = 8;
         if (oldSize >= 8) {
            capacity = (oldSize >> 1) + oldSize;
         } else if (oldSize < 4) {
            capacity = 4;
         }

         Object[] oldValues = this.values;
         int[] newHashes = new int[capacity];
         this.hashes = newHashes;
         this.values = new Object[capacity];
         if (oldSize != this.size) {
            throw new ConcurrentModificationException();
         }

         if (newHashes.length != 0) {
            ArrayCopier.copyIntsTo(oldHashes.length, 6, oldHashes, newHashes);
            ArrayCopier.copyObjectsTo(oldValues, this.values, 0, oldValues.length, 6);
         }
      }

      // Shift the tail one slot right to open the insertion point
      if (index < oldSize) {
         int[] currentHashes = this.hashes;
         int next = index + 1;
         ArrayCopier.copyIntsRange(next, index, currentHashes, currentHashes, oldSize);
         Object[] currentValues = this.values;
         ArrayCopier.copyObjectsRange(currentValues, currentValues, next, index, oldSize);
      }

      // The size check and array bound guard the write; if size changed during the add, the
      // exception is thrown instead of storing.
      int currentSize = this.size;
      if (oldSize == currentSize) {
         int[] currentHashes = this.hashes;
         if (index < currentHashes.length) {
            currentHashes[index] = hash;
            this.values[index] = element;
            this.size = currentSize + 1;
            return true;
         }
      }

      throw new ConcurrentModificationException();
   }

   @Override
   public final boolean addAll(Collection elements) {
      // Sizes the arrays once to fit every incoming element, so the add calls below need not
      // reallocate; duplicates just leave spare slots.
      int oldSize = this.size;
      int newSize = elements.size() + oldSize;
      oldSize = this.size;
      int[] oldHashes = this.hashes;
      boolean modified = false;
      if (oldHashes.length < newSize) {
         Object[] oldValues = this.values;
         int[] newHashes = this.hashes = new int[newSize];
         this.values = new Object[newSize];
         if (oldSize > 0) {
            ArrayCopier.copyIntsTo(oldSize, 6, oldHashes, newHashes);
            ArrayCopier.copyObjectsTo(oldValues, this.values, 0, this.size, 6);
         }
      }

      if (oldSize != this.size) {
         throw new ConcurrentModificationException();
      }

      for (Object element : elements) {
         modified |= this.add(element);
      }

      return modified;
   }

   @Override
   public final void clear() {
      // Switches to the shared empty arrays, so capacity is released rather than kept for reuse.
      if (this.size != 0) {
         this.hashes = ContainerHelpersKt.EMPTY_INTS;
         this.values = ContainerHelpersKt.EMPTY_OBJECTS;
         this.size = 0;
      }

      if (this.size != 0) {
         throw new ConcurrentModificationException();
      }
   }

   @Override
   public final boolean contains(Object element) {
      return (element == null ? ResultUtils.findIndex(this, null, 0) : ResultUtils.findIndex(this, element, element.hashCode())) >= 0;
   }

   @Override
   public final boolean containsAll(Collection elements) {
      for (Object element : elements) {
         if (!this.contains(element)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }

      if (other instanceof Set) {
         if (this.size != ((Set)other).size()) {
            return false;
         }

         try {
            int currentSize = this.size;
            for (int index = 0; index < currentSize; index++) {
               Object element = this.values[index];
               if (!((Set)other).contains(element)) {
                  return false;
               }
            }

            return true;
         } catch (NullPointerException | ClassCastException e) {
            return false;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      int[] hashes = this.hashes;
      int currentSize = this.size;
      int result = 0;

      for (int index = 0; index < currentSize; index++) {
         result += hashes[index];
      }

      return result;
   }

   @Override
   public final boolean isEmpty() {
      return this.size <= 0;
   }

   @Override
   public final Iterator iterator() {
      return new SmallArraySetIterator(this);
   }

   @Override
   public final boolean remove(Object element) {
      int index;
      if (element == null) {
         index = ResultUtils.findIndex(this, null, 0);
      } else {
         index = ResultUtils.findIndex(this, element, element.hashCode());
      }

      if (index >= 0) {
         this.removeAt(index);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean removeAll(Collection elements) {
      boolean changed = false;

      for (Object element : elements) {
         changed |= this.remove(element);
      }

      return changed;
   }

   @Override
   public final boolean retainAll(Collection elements) {
      // Walks from the end so that removeAt's leftward shift only moves elements already checked.
      int index = this.size - 1;
      boolean changed = false;
      for (; -1 < index; index--) {
         if (!CollectionHelper.containsItem(elements, this.values[index])) {
            this.removeAt(index);
            changed = true;
         }
      }

      return changed;
   }

   @Override
   public final int size() {
      return this.size;
   }

   @Override
   public final Object[] toArray() {
      return ArrayCopier.copyObjectsCopy(this.values, 0, this.size);
   }

   @Override
   public final Object[] toArray(Object[] array) {
      int currentSize = this.size;
      // An array that is too small is replaced by a new one of the same component type; a larger
      // one gets null just after the last copied element.
      if (array.length < currentSize) {
         array = (Object[]) Array.newInstance(array.getClass().getComponentType(), currentSize);
      } else if (array.length > currentSize) {
         array[currentSize] = null;
      }

      ArrayCopier.copyObjectsRange(this.values, array, 0, 0, this.size);
      return array;
   }

   @Override
   public final String toString() {
      if (this.isEmpty()) {
         return "{}";
      }

      // Reserves about 14 characters per element as a starting capacity.
      StringBuilder buffer = new StringBuilder(this.size * 14);
      buffer.append('{');
      int currentSize = this.size;

      for (int index = 0; index < currentSize; index++) {
         if (index > 0) {
            buffer.append(", ");
         }

         Object e = this.values[index];
         // The set itself is printed as a marker, which avoids endless recursion through its own
         // toString.
         if (e != this) {
            buffer.append(e);
         } else {
            buffer.append("(this Set)");
         }
      }

      return buffer.append('}').toString();
   }
}
