/*
 * A singleton instance of the Marker annotation with no members. It equals any Marker and hashes
 * to 0, as a memberless annotation does. It prints as "@" plus Marker's class name plus "()".
 */
package unnamed;

public final class EmptyAnnotation implements Marker {
    public static final EmptyAnnotation INSTANCE;

    static {
        EmptyAnnotation instance = new EmptyAnnotation();
        INSTANCE = instance;
    }

    public EmptyAnnotation() {
        super();
    }

    @Override
    public Class annotationType() {
        return Marker.class;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof Marker;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        String prefix = "@";
        String name = Marker.class.getName();
        String lstring = prefix + name + "()";
        return lstring;
    }
}
