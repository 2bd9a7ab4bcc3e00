/*
 * Stores one JSON primitive value: a Number, a String or a Boolean, with Characters turned into
 * one-character strings. setValue checks the type, and the getters convert on read, wrapping a
 * string read as a number in LazyNumber. equals and hashCode compare numbers by value rather than
 * by boxed type.
 */
package unnamed;

import androidx.core.util.Preconditions;
import java.io.Serializable;
import java.math.BigInteger;

public final class JsonPrimitive extends JsonPrimitiveBase {
    /**
     * Only the wrapper entries can match a runtime class, because getClass on a boxed value never
     * returns a primitive type.
     */
    public static final Class[] PRIMITIVE_TYPES = {Integer.TYPE, Long.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Boolean.TYPE, Character.TYPE, Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class};
    public Object value;

    public static boolean isIntegral(JsonPrimitive primitive) {
        Object obj = primitive.value;
        if (obj instanceof Number) {
            Number n = (Number) obj;
            // Float, Double and any other Number type count as non-integral.
            return (n instanceof BigInteger) || (n instanceof Long) || (n instanceof Integer) || (n instanceof Short) || (n instanceof Byte);
        }
        return false;
    }

    public final Number getAsNumber() {
        Object obj = this.value;
        // A Boolean value has no Number form, so the cast here throws ClassCastException.
        return obj instanceof String ? new LazyNumber((String) this.value) : (Number) obj;
    }

    public final String getAsString() {
        Object value = this.value;
        if (value instanceof Number) {
            return getAsNumber().toString();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).toString();
        }
        return (String) value;
    }

    public final void setValue(Serializable object) {
        boolean valid;
        // A Character is stored as a one-character String, so 'a' and "a" end up equal.
        if (object instanceof Character) {
            char c = ((Character) object).charValue();
            this.value = String.valueOf(c);
            return;
        }
        if (!(object instanceof Number) && !(object instanceof String)) {
            // Reaching this point means the value is neither a Number nor a String. Of the listed
            // types only Boolean can pass, and a null argument throws from getClass.
            Class<?> primitiveOrWrapper = object.getClass();
            valid = false;
            for (int i = 0; i < 16; i++) {
                if (PRIMITIVE_TYPES[i].isAssignableFrom(primitiveOrWrapper)) {
                    valid = true;
                    break;
                }
            }
            // checkArgument throws IllegalArgumentException for any other type, leaving the old
            // value in place.
            Preconditions.checkArgument(valid);
            this.value = object;
            return;
        }
        valid = true;
        Preconditions.checkArgument(valid);
        this.value = object;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && JsonPrimitive.class == o.getClass()) {
            JsonPrimitive target = (JsonPrimitive) o;
            if (this.value == null) {
                return target.value == null;
            }
            JsonPrimitive otherPrimitive = this;
            // Integer 5 and Long 5 are equal here because both reduce to the long 5. A BigInteger
            // reduces to its low 64 bits.
            if (isIntegral(otherPrimitive) && isIntegral(target)) {
                return getAsNumber().longValue() == target.getAsNumber().longValue();
            }
            Object obj = this.value;
            if (!(obj instanceof Number) || !(target.value instanceof Number)) {
                return obj.equals(target.value);
            }
            // Mixed numbers such as Integer 1 and Double 1.0 compare as doubles. Two NaNs count as
            // equal, even though NaN == NaN is false.
            double d = getAsNumber().doubleValue();
            double otherVal = target.getAsNumber().doubleValue();
            return d == otherVal || (Double.isNaN(d) && Double.isNaN(otherVal));
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        long val;
        if (this.value == null) {
            return 31;
        }
        JsonPrimitive otherPrimitive = this;
        if (isIntegral(otherPrimitive)) {
            // Integral values hash from their long, so Integer 5 and Long 5 both give 5, which
            // matches equals.
            val = getAsNumber().longValue();
        } else {
            Object obj = this.value;
            if (obj instanceof Number) {
                val = Double.doubleToLongBits(getAsNumber().doubleValue());
            } else {
                return obj.hashCode();
            }
        }
        return (int) (val ^ (val >>> 32));
    }
}
