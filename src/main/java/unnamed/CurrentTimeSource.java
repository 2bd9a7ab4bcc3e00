/*
 * Zero-argument function reference to System.currentTimeMillis. invoke boxes the current
 * wall-clock milliseconds as a Long, and INSTANCE is the shared singleton.
 */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function0;
public final class CurrentTimeSource extends FunctionReferenceImpl implements Function0 {
  public CurrentTimeSource(int arity, Class owner, String name, String signature, int flags) { super(arity, owner, name, signature, flags); }
  
  @Override
  public final Object invoke() { return java.lang.Long.valueOf(java.lang.System.currentTimeMillis()); }
  public static final CurrentTimeSource INSTANCE = new CurrentTimeSource(0, java.lang.System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
}
