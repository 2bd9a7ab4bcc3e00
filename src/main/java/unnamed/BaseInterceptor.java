/*
 * Abstract base that implements RequestInterceptor and adds nothing of its own.
 */
package unnamed;

public abstract class BaseInterceptor implements RequestInterceptor {}
