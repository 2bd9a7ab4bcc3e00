/*
 * Holds a RecyclerView so it can serve as both ViewContainer and ListHost.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewWrapper implements ViewContainer, ListHost {
   public final RecyclerView recyclerView;

   public RecyclerViewWrapper(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

}
