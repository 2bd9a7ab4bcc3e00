/*
 * Turns one object into a ListenableFuture that the caller can run or cancel.
 */
package unnamed;
import com.google.common.util.concurrent.ListenableFuture;

public interface Transformer2 {
    ListenableFuture apply(Object obj);
}
