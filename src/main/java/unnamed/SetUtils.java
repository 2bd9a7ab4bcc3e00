/*
 * Static helpers that build a new LinkedHashSet from a set with elements added or removed, leaving
 * the input untouched. The result keeps the input's iteration order.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetUtils extends ListUtils {
   // Copies the set without the first occurrence of the given element.
   public static LinkedHashSet minusElement(Set set, Object element) {
      LinkedHashSet result = new LinkedHashSet(MapsKt.mapCapacity(set.size()));
      Iterator iterator = set.iterator();
      boolean removed = false;

      // ObjectUtils.areEqual decides the match, and the removed flag stops any further
      // comparisons once one item has been dropped.
      while(iterator.hasNext()) {
         Object item = iterator.next();
         boolean keep = true;
         if (!removed && ObjectUtils.areEqual(item, element)) {
            removed = true;
            keep = false;
         }

         if (keep) {
            result.add(item);
         }
      }

      return result;
   }

   /**
    * An empty elements set gives a plain copy from CollectionUtils.copyToSet; otherwise each item
    * of set is kept unless elements contains it, in the original order.
    */
   public static Set minus(Set set, Set elements) {
      if (elements.isEmpty()) {
         return CollectionUtils.copyToSet(set);
      } else if (elements instanceof Set) {
         LinkedHashSet result = new LinkedHashSet();

         for (Object item : set) {
            if (!elements.contains(item)) {
               result.add(item);
            }
         }

         return result;
      } else {
         LinkedHashSet result = new LinkedHashSet(set);
         result.removeAll(elements);
         return result;
      }
   }

   /**
    * A new element goes to the end; an element already present leaves contents and order
    * unchanged.
    */
   public static LinkedHashSet plus(Set set, Object element) {
      LinkedHashSet result = new LinkedHashSet(MapsKt.mapCapacity(set.size() + 1));
      result.addAll(set);
      result.add(element);
      return result;
   }

   /**
    * Capacity is sized for both inputs, but duplicates collapse, so {a,b} plus [b,c] gives
    * {a,b,c}.
    */
   public static LinkedHashSet plusAll(Set set, Collection elements) {
      int extra = elements.size();
      LinkedHashSet result = new LinkedHashSet(MapsKt.mapCapacity(set.size() + extra));
      result.addAll(set);
      CollectionsKt.addAll(result, elements);
      return result;
   }
}
