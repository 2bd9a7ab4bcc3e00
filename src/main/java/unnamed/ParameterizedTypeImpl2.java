/*
 * Implements reflection's ParameterizedType as an immutable value. The constructor checks the
 * owner against the raw class and rejects null or primitive arguments. Copies on the way in and
 * out keep the argument array private. Equality goes through MathUtils2.typesEqual, so it can
 * match other ParameterizedType implementations.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

public final class ParameterizedTypeImpl2 implements ParameterizedType {
    public final Type ownerType;
    public final Type rawType;
    public final Type[] typeArguments;

    public ParameterizedTypeImpl2(Type type, Type rawType, Type... typeArguments) {
        if (rawType instanceof Class) {
            boolean valid = true;
            Class cls = (Class) rawType;
            // An owner type is required exactly when the raw type is a nested class
            if ((type != null) != (cls.getEnclosingClass() != null)) {
                valid = false;
            }
            if (!valid) {
                Log2.fail();
                throw null;
            }
        }
        // Every argument must be non-null and pass checkNotPrimitive before anything is stored.
        for (Type typeArgument : typeArguments) {
            Objects.requireNonNull(typeArgument, "typeArgument == null");
            MathUtils2.checkNotPrimitive(typeArgument);
        }
        this.ownerType = type;
        this.rawType = rawType;
        // Cloning means later writes to the caller's array cannot change this type.
        this.typeArguments = typeArguments.clone();
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ParameterizedType) && MathUtils2.typesEqual(this, (ParameterizedType) obj);
    }

    @Override
    public final Type[] getActualTypeArguments() {
        // Returns a copy so callers cannot alter the stored arguments.
        return this.typeArguments.clone();
    }

    @Override
    public final Type getOwnerType() {
        return this.ownerType;
    }

    @Override
    public final Type getRawType() {
        return this.rawType;
    }

    @Override
    public final int hashCode() {
        // Mixes the argument array, the raw type and the owner by XOR. A missing owner contributes
        // 0.
        int hashCode = Arrays.hashCode(this.typeArguments) ^ this.rawType.hashCode();
        Type type = this.ownerType;
        return hashCode ^ (type != null ? type.hashCode() : 0);
    }

    @Override
    public final String toString() {
        Type[] typeArr = this.typeArguments;
        // With no arguments only the raw type's name is printed. Otherwise, for example, List with
        // String and Integer gives List<String, Integer>. The builder is presized at about 30
        // characters per name.
        if (typeArr.length == 0) {
            return MathUtils2.typeToString(this.rawType);
        }
        StringBuilder sb = new StringBuilder((typeArr.length + 1) * 30);
        sb.append(MathUtils2.typeToString(this.rawType));
        sb.append("<");
        sb.append(MathUtils2.typeToString(typeArr[0]));
        for (int i = 1; i < typeArr.length; i++) {
            sb.append(", ");
            sb.append(MathUtils2.typeToString(typeArr[i]));
        }
        return sb.append(">").toString();
    }
}
