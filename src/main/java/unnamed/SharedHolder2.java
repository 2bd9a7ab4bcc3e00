/*
 * Holds one ShapePathBuilder, created at class load and shared through the static field.
 */
package unnamed;

public abstract class SharedHolder2 {
    public static final ShapePathBuilder instance = new ShapePathBuilder();
}
