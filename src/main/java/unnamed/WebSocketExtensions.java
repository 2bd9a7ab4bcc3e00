/*
 * An immutable value holding WebSocket extension settings: a per-message deflate flag, optional
 * client and server window-bit limits, two no-context-takeover flags and an unknownValues flag.
 * equals, hashCode and toString cover all six fields, so instances built from the same settings
 * compare equal.
 */
package unnamed;

public final class WebSocketExtensions {
    /**
     * A null window-bit value is a distinct state. Two nulls are equal, but a null never equals
     * any number.
     */
    public final Integer clientMaxWindowBits;
    public final Integer serverMaxWindowBits;
    public final boolean perMessageDeflate;
    public final boolean clientNoContextTakeover;
    public final boolean serverNoContextTakeover;
    public final boolean unknownValues;

    public WebSocketExtensions(boolean perMessageDeflate, Integer clientMaxWindowBits, boolean clientNoContextTakeover, Integer serverMaxWindowBits, boolean serverNoContextTakeover, boolean unknownValues) {
      super();
      this.perMessageDeflate = perMessageDeflate;
      this.clientMaxWindowBits = clientMaxWindowBits;
      this.clientNoContextTakeover = clientNoContextTakeover;
      this.serverMaxWindowBits = serverMaxWindowBits;
      this.serverNoContextTakeover = serverNoContextTakeover;
      this.unknownValues = unknownValues;
   }

    @Override
    public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WebSocketExtensions)) {
         return false;
      } else {
         WebSocketExtensions that = (WebSocketExtensions)other;
         if (this.perMessageDeflate != that.perMessageDeflate) {
            return false;
         } else if (!ObjectUtils.equal(this.clientMaxWindowBits, that.clientMaxWindowBits)) {
            return false;
         } else if (this.clientNoContextTakeover != that.clientNoContextTakeover) {
            return false;
         } else if (!ObjectUtils.equal(this.serverMaxWindowBits, that.serverMaxWindowBits)) {
            return false;
         } else if (this.serverNoContextTakeover != that.serverNoContextTakeover) {
            return false;
         } else {
            return this.unknownValues == that.unknownValues;
         }
      }
   }

    @Override
    public final int hashCode() {
      // Booleans count as 1 or 0 and null Integers as 0, folded with 31 in field order. For
      // example, only perMessageDeflate true gives 31^5 = 28629151, and all false or null gives 0.
      int result = this.perMessageDeflate ? 1 : 0;
      result = result * 31 + (this.clientMaxWindowBits == null ? 0 : this.clientMaxWindowBits.hashCode());
      result = result * 31 + (this.clientNoContextTakeover ? 1 : 0);
      result = result * 31 + (this.serverMaxWindowBits == null ? 0 : this.serverMaxWindowBits.hashCode());
      result = result * 31 + (this.serverNoContextTakeover ? 1 : 0);
      return result * 31 + (this.unknownValues ? 1 : 0);
   }

    @Override
    public final String toString() {
      return "WebSocketExtensions(perMessageDeflate=" + this.perMessageDeflate + ", clientMaxWindowBits=" + this.clientMaxWindowBits + ", clientNoContextTakeover=" + this.clientNoContextTakeover + ", serverMaxWindowBits=" + this.serverMaxWindowBits + ", serverNoContextTakeover=" + this.serverNoContextTakeover + ", unknownValues=" + this.unknownValues + ")";
   }
}
