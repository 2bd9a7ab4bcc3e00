/*
 * Abstract hook; subclasses implement onRequery to receive a ScopedResourceCache.
 */
package unnamed;

public abstract class RequeryCallback {
    public abstract void onRequery(ScopedResourceCache value);
}
