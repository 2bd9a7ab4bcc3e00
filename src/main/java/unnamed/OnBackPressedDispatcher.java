/*
 * Sends each back press to the most recently added enabled callback, or to the fallback Runnable
 * when there is none. On API 33 and above it also keeps one platform OnBackInvokedCallback
 * registered with invokerDispatcher only while at least one callback is enabled. addCallback
 * connects each callback to updateEnabledCallbacks, which recomputes isEnabled and switches that
 * registration through setRegistered.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Iterator;
import java.util.ListIterator;

public final class OnBackPressedDispatcher {
   /**
    * When set, onBackPressed uses it instead of scanning the deque and then clears it.
    */
   public BackPressedCallback topCallback;
   public OnBackInvokedCallback onBackInvokedCallback;
   public OnBackInvokedDispatcher invokerDispatcher;
   public boolean isRegistered;
   public final Runnable fallbackOnBackPressed;
   public final IndexedDeque callbacks;
   public boolean isEnabled;

   /**
    * On API 34 and above the platform callback gets handlers for started, progressed, invoked and
    * cancelled events, and on 33 only an invoked handler. Below 33 onBackInvokedCallback stays
    * null, so setRegistered never does anything.
    */
   public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
      this.fallbackOnBackPressed = fallbackOnBackPressed;
      this.callbacks = new IndexedDeque();
      int sdkInt = Build.VERSION.SDK_INT;
      if (sdkInt >= 33) {
         OnBackInvokedCallback callback;
         if (sdkInt >= 34) {
            BackEventHandler startedHandler = new BackEventHandler(this, 0);
            BackEventHandler progressedHandler = new BackEventHandler(this, 1);
            BackActionHandler invokedHandler = new BackActionHandler(this, 0);
            BackActionHandler cancelledHandler = new BackActionHandler(this, 1);
            callback = BackCallbackFactory.instance.createCallback(startedHandler, progressedHandler, invokedHandler, cancelledHandler);
         } else {
            BackActionHandler invokedHandler = new BackActionHandler(this, 2);
            callback = PlatformBackCallbacks.instance.createCallback(invokedHandler);
         }

         this.onBackInvokedCallback = callback;
      }
   }

   /**
    * Callbacks for an already destroyed lifecycle are ignored. Installing enabledChangedCallback
    * lets later changes to the callback's enabled flag recompute registration.
    */
   public final void addCallback(LifecycleOwner owner, BackPressedCallback callback) {
      Lifecycle lifecycle = owner.getLifecycle();
      if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
         return;
      }

      LifecycleBackCancellable cancellable = new LifecycleBackCancellable(this, lifecycle, callback);
      callback.cancellables.add(cancellable);
      this.updateEnabledCallbacks();
      callback.enabledChangedCallback = new CallableAdapter(0, this, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 12);
   }

   /**
    * Scans from the tail backwards, so the last-added enabled callback wins: with [A enabled, B
    * disabled, C enabled], C handles the press, and with [A enabled, B disabled], A does.
    */
   public final void onBackPressed() {
      BackPressedCallback callback = this.topCallback;
      if (callback == null) {
         IndexedDeque callbacks = this.callbacks;
         ListIterator iterator = callbacks.listIterator(callbacks.getSize());

         while(true) {
            if (!iterator.hasPrevious()) {
               callback = null;
               break;
            }

            callback = (BackPressedCallback)iterator.previous();
            if (callback.enabled) {
               break;
            }
         }
      }

      // Cleared before handling, so a chosen topCallback is used for one press only.
      this.topCallback = null;
      if (callback != null) {
         callback.handleBack();
      } else {
         this.fallbackOnBackPressed.run();
      }
   }

   /**
    * Does nothing until both a dispatcher and a platform callback exist. The isRegistered flag
    * prevents registering or unregistering twice, and registration uses priority 0.
    */
   public final void setRegistered(boolean shouldRegister) {
      OnBackInvokedDispatcher dispatcher = this.invokerDispatcher;
      if (dispatcher != null) {
         OnBackInvokedCallback callback = this.onBackInvokedCallback;
         if (callback != null) {
            PlatformBackCallbacks platform = PlatformBackCallbacks.instance;
            if (shouldRegister && !this.isRegistered) {
               platform.register(dispatcher, 0, callback);
               this.isRegistered = true;
            } else if (!shouldRegister && this.isRegistered) {
               platform.unregister(dispatcher, callback);
               this.isRegistered = false;
            }
         }
      }

   }

   public final void updateEnabledCallbacks() {
      boolean wasEnabled = this.isEnabled;
      IndexedDeque callbacks = this.callbacks;
      boolean anyEnabled = false;
      if (callbacks == null || !callbacks.isEmpty()) {
         Iterator iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            if (((BackPressedCallback)iterator.next()).enabled) {
               anyEnabled = true;
               break;
            }
         }
      }

      // An empty deque leaves this false.
      this.isEnabled = anyEnabled;
      // Registration changes only when the flag actually flips, and only on API 33 and above.
      if (anyEnabled != wasEnabled && Build.VERSION.SDK_INT >= 33) {
         this.setRegistered(anyEnabled);
      }

   }
}
