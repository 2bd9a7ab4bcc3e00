/*
 * Immutable value naming one way to reach an okhttp3 Address, through a proxy to a socket address.
 * Equality requires all three fields to match, while toString shows only the socket address.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Address;

public final class Route {
   public final Proxy proxy;
   public final InetSocketAddress socketAddress;
   public final Address address;

   public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
      this.address = address;
      this.proxy = proxy;
      this.socketAddress = socketAddress;
   }

   public final boolean equals(Object other) {
      if (other instanceof Route) {
         Route route = (Route)other;
         if (route.address.equals(this.address) && route.proxy.equals(this.proxy) && DirectoryChecker.areEqual(route.socketAddress, this.socketAddress)) {
            return true;
         }
      }

      return false;
   }

   public final int hashCode() {
      // Hash follows the 17/31 pattern, ((17 * 31 + address) * 31 + proxy) * 31 + socketAddress,
      // where 527 is 17 * 31.
      return ((this.proxy.hashCode() + ((this.address.hashCode() + 527) * 31)) * 31) + this.socketAddress.hashCode();
   }

   public final String toString() {
      StringBuilder text = new StringBuilder("Route{");
      text.append(this.socketAddress);
      text.append('}');
      return text.toString();
   }
}
