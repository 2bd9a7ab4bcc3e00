/*
 * Keeps the state for an adapter update path: a copy-on-write set of diff listeners, the current
 * list snapshot and an item list. It also keeps the scheduler and dispatcher given at
 * construction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ObserverHub {
   /**
    * One shared initial state object, reused by every hub.
    */
   public static final HubState EMPTY_STATE = new HubState(0);
   public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
   public List snapshot;
   public int count;
   public final HubState state;
   public ArrayList items;
   public final AdapterUpdateCallback scheduler;
   public final RatingBarHelper dispatcher;

   public ObserverHub(AdapterUpdateCallback scheduler, RatingBarHelper dispatcher) {
      this.scheduler = scheduler;
      this.dispatcher = dispatcher;
      // Starts as the shared immutable empty list, so the snapshot is non-null from construction.
      this.snapshot = (List)Collections.EMPTY_LIST;
      this.state = EMPTY_STATE;
   }

   public final void notifyListeners() {
      // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed meanwhile
      // never cause a ConcurrentModificationException.
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         DiffListener listener = (DiffListener)iterator.next();
         ListChangeCallback callback = listener.callback;
      }

   }
}
