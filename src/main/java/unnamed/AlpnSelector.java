/*
 * Answers dynamic-proxy calls for ALPN-style protocol negotiation by matching each method's name
 * and signature. It reports support, records an "unsupported" call, exposes its own protocol list,
 * picks a protocol from a peer's list, and stores a protocol reported as selected. The fields
 * unsupported and selectedProtocol are written by these calls and read afterwards by whoever holds
 * this handler. A call that matches no case is invoked reflectively on this handler itself.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AlpnSelector implements InvocationHandler {
  public final ArrayList<String> protocols;
  public boolean unsupported;
  public String selectedProtocol;
  
  public AlpnSelector(ArrayList<String> protocols) {
    this.protocols = protocols;
  }
  
  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
    // The proxy passes null args for no-argument methods, so replace it with an empty array so the
    // length checks below work.
    if (args == null) {
      args = new Object[0];
    }
    
    String methodName = method.getName();
    Class<?> returnType = method.getReturnType();
    
    if (DirectoryChecker.areEqual(methodName, "supports") && DirectoryChecker.areEqual(Boolean.TYPE, returnType)) {
      return true;
    } else if (DirectoryChecker.areEqual(methodName, "unsupported") && DirectoryChecker.areEqual(Void.TYPE, returnType)) {
      unsupported = true;
      return null;
    } else if (DirectoryChecker.areEqual(methodName, "protocols") && args.length == 0) {
      return protocols;
    } else if ((DirectoryChecker.areEqual(methodName, "selectProtocol") || DirectoryChecker.areEqual(methodName, "select")) && String.class.equals(returnType) && args.length == 1 && args[0] instanceof List<?>) {
      List<String> peerProtocols = (List<String>)args[0];
      for (int i = 0, n = peerProtocols.size(); i < n; i++) {
        String protocol = peerProtocols.get(i);
        if (protocols.contains(protocol)) {
          selectedProtocol = protocol;
          return protocol;
        }
      }
      
      selectedProtocol = protocols.get(0);
      return selectedProtocol;
    } else if ((DirectoryChecker.areEqual(methodName, "protocolSelected") || DirectoryChecker.areEqual(methodName, "selected")) && args.length == 1) {
      selectedProtocol = (String)args[0];
      return null;
    } else {
      // Works for methods declared on Object, such as toString or hashCode. Method.invoke throws
      // IllegalArgumentException for interface methods this class does not declare.
      return method.invoke(this, Arrays.copyOf(args, args.length));
    }
  }
}
