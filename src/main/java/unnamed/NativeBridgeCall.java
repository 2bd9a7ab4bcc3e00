/*
 * Deferred call that, when invoked, passes a file to one of three NativeBridge routines chosen by
 * kind.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import ai.brironex.ui.editor.NativeBridge;

import java.io.File;

public final class NativeBridgeCall implements Function0 {
   public final int kind;
   public final NativeBridge bridge;
   public final File file;

   public NativeBridgeCall(NativeBridge bridge, File file, int kind) {
      this.kind = kind;
      this.bridge = bridge;
      this.file = file;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      File file = this.file;
      NativeBridge bridge = this.bridge;
      Object result;
      // Kind 0 uses presentDownloadedFile2, kind 1 uses presentDownloadedFile, and any other
      // value, negatives included, uses handleDownloadedFile.
      switch (kind) {
         case 0:
            result = NativeBridge.presentDownloadedFile2(bridge, file);
            break;
         case 1:
            result = NativeBridge.presentDownloadedFile(bridge, file);
            break;
         default:
            result = NativeBridge.handleDownloadedFile(bridge, file);
      }

      return result;
   }
}
