/*
 * Serves two roles, chosen by constructor: an editor bound to a Store and a Session, or a plugin
 * builder bound to a Context. As an editor, getEntry and close synchronize on the store and refuse
 * any call once closed. getEntry flags touched indexes in the boolean array held in state, and
 * close commits only if the session still names this editor as active. As a builder, build orders
 * the plugins, lets each shape a shared style, a config and two collectors, fills in default
 * components and returns an Engine.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class RendererBuilder {
   public final Object guard;
   public final Object owner;
   public final Object state;
   public boolean closed;

   /**
    * Commits through Store.commit with the given flag only while this is still the session's
    * active editor, then marks the editor closed either way, so a second call throws.
    */
   public void close(boolean value) {
      Store store = (Store) this.guard;

      synchronized(store) {
         if (this.closed) {
            throw new IllegalStateException("editor is closed");
         } else {
            if (RuntimeChecks.equal(((Session)this.owner).activeEditor, this)) {
               Store.commit(store, this, value);
            }

            this.closed = true;
         }
      }
   }

   public Engine build() {
      ArrayList plugins = (ArrayList)this.state;
      // An empty plugin list is reported through Logger4.fail and yields null instead of an
      // engine.
      if (!plugins.isEmpty()) {
         ArrayList<BuilderPlugin> dependencies = new ArrayList<>(plugins.size());
         Set<BuilderPlugin> unresolved = new HashSet<>(3);

         // Plugins already ordered are skipped; a plugin found in the unresolved set makes build
         // log that set as a cyclic chain and return null.
         for (Object item : plugins) {
            BuilderPlugin trackedPlugin = (BuilderPlugin) item;
            if (!dependencies.contains(trackedPlugin)) {
               if (!unresolved.contains(trackedPlugin)) {
                  unresolved.add(trackedPlugin);
                  trackedPlugin.getClass();
                  unresolved.remove(trackedPlugin);
                  if (!dependencies.contains(trackedPlugin)) {
                     // Priority plugins go to the front of the list
                     if ((trackedPlugin instanceof PriorityPlugin)) {
                        // Each PriorityPlugin is inserted at index 0, so the last one seen ends up
                        // first; other plugins keep arrival order.
                        dependencies.add(0, trackedPlugin);
                     } else {
                        dependencies.add(trackedPlugin);
                     }
                  }
               } else {
                  Logger2.failWithItems(unresolved, "Cyclic dependency chain found: ");
                  return null;
               }
            }
         }

         RecordingSessionStore sessionStore = new RecordingSessionStore(8, false);
         Context context = (Context)this.owner;
         float density = context.getResources().getDisplayMetrics().density;
         LayoutState baseStyle = new LayoutState();
         // Pixel sizes are dp times density plus 0.5, truncated, which rounds to nearest; at
         // density 2, the values 8, 24, 4 and 1 dp give 16, 48, 8 and 2 px.
         baseStyle.paddingLeft = (int)(8.0F * density + 0.5F);
         baseStyle.x = (int)(24.0F * density + 0.5F);
         int smallSpacing = (int)(4.0F * density + 0.5F);
         baseStyle.y = smallSpacing;
         int hairline = (int)(1.0F * density + 0.5F);
         baseStyle.paddingTop = hairline;
         baseStyle.width = baseStyle.paddingTop;
         baseStyle.mode = smallSpacing;
         RenderConfig rb = new RenderConfig();
         CollectorState bContext = new CollectorState(1);
         CollectorState mapContext = new CollectorState(0);

         // Plugins run in resolved order, so a later plugin sees, and may override, what earlier
         // ones set on the shared style and config.
         for (BuilderPlugin plugin : dependencies) {
            plugin.getClass();
            plugin.applyStyle(baseStyle);
            plugin.configure(rb);
            plugin.collect(bContext);
            plugin.collectMap(mapContext);
         }

         // The engine gets a copy of the style taken after all plugins ran, so later changes to
         // baseStyle do not reach it.
         LayoutState styleCopy = new LayoutState();
         styleCopy.x = baseStyle.x;
         styleCopy.y = baseStyle.y;
         styleCopy.paddingTop = baseStyle.paddingTop;
         styleCopy.height = baseStyle.height;
         styleCopy.paddingLeft = baseStyle.paddingLeft;
         styleCopy.width = baseStyle.width;
         styleCopy.scaleValues = baseStyle.scaleValues;
         styleCopy.mode = baseStyle.mode;
         ViewCompatHelper compat = new ViewCompatHelper(Collections.unmodifiableMap(mapContext.map), 2);
         rb.style = styleCopy;
         rb.compat = compat;
         // Any component that no plugin supplied gets a default here.
         if (rb.handler == null) {
            rb.handler = new DefaultRenderHandler();
         }

         if (rb.loader == null) {
            rb.loader = new NativeLibLoader();
         }

         if (rb.contentHelper == null) {
            rb.contentHelper = new ContentHelper();
         }

         if (rb.pinning == null) {
            rb.pinning = new TlsPinning();
         }

         if (rb.features == null) {
            rb.features = new WebViewFeatures(11);
         }

         // rb2 copies every configured component into a fresh RenderConfig, which is handed to the
         // interceptor.
         RenderConfig rb2 = new RenderConfig();
         rb2.style = rb.style;
         rb2.handler = rb.handler;
         rb2.loader = rb.loader;
         rb2.contentHelper = rb.contentHelper;
         rb2.pinning = rb.pinning;
         rb2.features = rb.features;
         rb2.compat = rb.compat;
         RequestInterceptor af = new RequestInterceptor(bContext, 12, rb2);
         return new Engine((TextView.BufferType) this.guard,
                 new RecordingSessionStore(sessionStore),
                 af, Collections.unmodifiableList(dependencies),
                 this.closed);
      } else {
         Logger4.fail("No plugins were added to this builder. Use #usePlugin method to add them");
         return null;
      }
   }

   public RendererBuilder(int capacity) {
      this.owner = new ReentrantLock();
      this.guard = new long[capacity];
      this.state = new boolean[capacity];
   }

   /**
    * Marks index as written and makes sure the cache has a sink for the session's entry at that
    * index, then returns that entry; it throws once the editor is closed.
    */
   public Entry getEntry(int index) {
      Store store = (Store) this.guard;

      synchronized(store) {
         if (this.closed) {
            throw new IllegalStateException("editor is closed");
         } else {
            ((boolean[])this.state)[index] = true;
            Object oldEntry = ((Session)this.owner).entries.get(index);
            EntryCache cache = store.cache;
            Entry oldEntry2 = (Entry)oldEntry;
            if (!cache.exists(oldEntry2)) {
               BitmapConfigs.check(cache.openSink(oldEntry2));
            }

            return (Entry)oldEntry;
         }
      }
   }

   /**
    * A fresh editor starts with two unset written flags and is not closed.
    */
   public RendererBuilder(Store store, Session session) {
      this.guard = store;
      this.owner = session;
      this.state = new boolean[2];
   }

   public RendererBuilder(Context context) {
      state = new ArrayList<>(3);
      guard = TextView.BufferType.SPANNABLE;
      closed = true;
      owner = context;
   }
}
