/*
 * Returns the global BrironexApp instance; while it is still null it calls
 * DirectoryChecker.throwUninitialized and never returns null.
 */
package unnamed;

import ai.brironex.BrironexApp;

public final class AppAccessKt {
   public static final BrironexApp getApp() {
      BrironexApp app = BrironexApp.instance;
      if (app != null) {
         return app;
      } else {
         DirectoryChecker.throwUninitialized("instance");
         throw null;
      }
   }
}
