/*
 * Adds a setValue method to ReadOnlyProperty, making a writable property delegate.
 */
package unnamed;

import kotlin.reflect.KProperty;

public interface PropertyValueSetter extends kotlin.properties.ReadOnlyProperty {
    public abstract void setValue(Object thisRef, KProperty property, Object value);
}
