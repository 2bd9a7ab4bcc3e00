/*
 * Abstract base combining the ShapeComponent and ShapeCallbacks contracts, adding no members.
 */
package unnamed;

public abstract class ShapeHelper implements ShapeComponent, ShapeCallbacks {
}
