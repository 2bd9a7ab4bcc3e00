/*
 * Declares the getters, listener registration and handler hookup that a content source supplies.
 * Only the two default methods carry behavior.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public interface CameraInfoSource {
   String getName();

   Set getTypes();

   int getCount();

   List getItems(int section);

   Rect getBounds();

   int getIndex();

   Set getKeys();

   void register(Executor executor, ChangeListener listener);

   String getTag();

   int resolveIndex(int coordinate);

   ProviderState getState();

   Object getPayload();

   Set getFlags();

   QuirkSettings getConfig();

   void setHandler(RequestHandler handler);

   default CameraInfoSource self() {
      return this;
   }

   /**
    * The callback goes into a static field, so it is shared by every implementation and the last
    * call wins.
    */
   default void setCallback(RecordingSessionStore block) {
      SessionStoreHolder.callback = block;
   }
}
