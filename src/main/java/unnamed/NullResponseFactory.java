/*
 * ResponseFactory whose create ignores request and mode and always returns null.
 */
package unnamed;

public final class NullResponseFactory implements ResponseFactory {
   @Override
   public final Response create(Request request, int mode) {
      return null;
   }
}
