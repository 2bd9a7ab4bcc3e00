/*
 * Read-only list over an enum array in which each constant is expected at the index equal to its
 * ordinal, as in an enum's values() array. Membership and index lookups therefore go straight to
 * the ordinal slot instead of scanning. Serialization writes an EnumListProxy, and direct
 * deserialization is refused.
 */
package unnamed;
import kotlin.enums.EnumEntries;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class EnumList extends AbstractPrimitiveList implements EnumEntries, Serializable {
    public final Enum[] values;

    public EnumList(Enum[] values) {
        super(0);
        this.values = values;
    }

    /**
     * Stops an instance from being built straight from a stream, so only the proxy path can create
     * one.
     */
    private final void readObject(ObjectInputStream stream) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    /**
     * Serialization writes the proxy in place of this object, carrying only the values array.
     */
    private final Object writeReplace() {
        return new EnumListProxy(this.values);
    }

    @Override
    public final int getSize() {
        return this.values.length;
    }

    @Override
    public boolean contains(Object element) {
        boolean result;
        if (element instanceof Enum) {
            Enum enumElement = (Enum) element;
            int ordinal = enumElement.ordinal();
            Enum[] array = this.values;
            // The range check covers an ordinal past this array's end, and the identity test
            // rejects a constant of another enum type whose ordinal lands on an occupied slot.
            Enum actual = ordinal >= 0 && ordinal < array.length ? array[ordinal] : null;
            result = actual == enumElement;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public Object get(int index) {
        Enum[] array = this.values;
        int length = array.length;
        if (index >= 0 && index < length) {
            return array[index];
        }
        Errors.indexOutOfBounds(Texts.concat("index: ", index, length, ", size: "));
        return null;
    }

    @Override
    public int indexOf(Object element) {
        int result;
        if (!(element instanceof Enum)) {
            result = -1;
        } else {
            Enum enumElement = (Enum) element;
            int ordinal = enumElement.ordinal();
            Enum[] array = this.values;
            Enum actual = ordinal >= 0 && ordinal < array.length ? array[ordinal] : null;

            // Example: for an array of three constants, the constant with ordinal 1 gives 1, while
            // a foreign constant with ordinal 5 gives -1.
            if (actual == enumElement) {
                result = ordinal;
            } else {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public int lastIndexOf(Object element) {
        int result;
        if (!(element instanceof Enum)) {
            result = -1;
        } else {
            Enum enumElement = (Enum) element;
            int ordinal = enumElement.ordinal();
            Enum[] array = this.values;
            Enum actual = ordinal >= 0 && ordinal < array.length ? array[ordinal] : null;

            // Uses the same lookup as indexOf, so both always return the same index.
            if (actual == enumElement) {
                result = ordinal;
            } else {
                result = -1;
            }
        }
        return result;
    }
}
