/*
 * Callback that receives either a successful result object or a failure throwable.
 */
package unnamed;

public interface ResultCallback {
   void onResult(Object data);

   void onError(Throwable err);

}
