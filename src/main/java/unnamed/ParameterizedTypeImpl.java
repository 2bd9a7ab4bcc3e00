/*
 * Immutable, serializable representation of a generic type such as a list of strings, built from
 * an optional owner, a raw type and type arguments. Every component is canonicalized through
 * TypeUtils on construction, so equality and hashing compare normalized types. The argument array
 * is copied both on the way in and on the way out, so no caller can change the stored arguments.
 * Equality delegates to TypeUtils.typesEqual against any ParameterizedType, not only this class.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

public final class ParameterizedTypeImpl implements ParameterizedType, Serializable {
    private static final long serialVersionUID = 0L;
    public final Type ownerType;
    public final Type rawType;
    public final @NonNull Type[] typeArguments;

    public ParameterizedTypeImpl(@Nullable Type ownerType, Type rawType, Type... typeArguments) {
        // An inner class, meaning a nested class that is not static, needs an owner, so
        // checkArgument rejects a null owner unless the raw class is static or top-level. Raw
        // types that are not Class instances skip this check.
        if (rawType instanceof Class) {
            Class<?> rawTypeAsClass = (Class<?>) rawType;
            boolean isStaticOrTopLevelClass =
                    Modifier.isStatic(rawTypeAsClass.getModifiers())
                            || rawTypeAsClass.getEnclosingClass() == null;
            ArgumentChecks.checkArgument(ownerType != null || isStaticOrTopLevelClass);
        }

        this.ownerType = ownerType == null ? null : TypeUtils.canonicalize(ownerType);
        this.rawType = TypeUtils.canonicalize(rawType);
        // The clone is taken before the loop writes canonical forms back, so the caller's varargs
        // array is never modified.
        this.typeArguments = typeArguments.clone();
        for (int t = 0, length = this.typeArguments.length; t < length; t++) {
            Objects.requireNonNull(this.typeArguments[t]);
            // Each argument must be non-null and must pass checkNotPrimitive, and only then is it
            // canonicalized in place.
            TypeUtils.checkNotPrimitive(this.typeArguments[t]);
            this.typeArguments[t] = TypeUtils.canonicalize(this.typeArguments[t]);
        }
    }

    @Override
    public final Type[] getActualTypeArguments() {
        // Returns a copy, so callers cannot alter the stored arguments.
        return typeArguments.clone();
    }

    @Override
    public final Type getOwnerType() {
        return ownerType;
    }

    @Override
    public final Type getRawType() {
        return rawType;
    }

    @Override
    public final String toString() {
        int length = typeArguments.length;
        // With no arguments the raw type is printed alone, without angle brackets.
        if (length == 0) {
            return TypeUtils.typeToString(rawType);
        }

        // The capacity is a guess of 30 characters per element, for example 90 for two arguments.
        // The arguments are then joined with ", " between angle brackets after the raw type.
        StringBuilder stringBuilder = new StringBuilder((length + 1) * 30);// Assume 30 per element.
        stringBuilder.append(TypeUtils.typeToString(rawType)).append("<").append(TypeUtils.typeToString(typeArguments[0]));
        for (int i = 1; i < length; i++) {
            stringBuilder.append(", ").append(TypeUtils.typeToString(typeArguments[i]));
        }
        return stringBuilder.append(">").toString();
    }

    @Override
    public final int hashCode() {
        // XOR of the argument, raw and owner hashes, with a null owner contributing zero.
        return (Arrays.hashCode(typeArguments) ^ rawType.hashCode())
                ^ (ownerType != null ? ownerType.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object other) {
        // Accepts any ParameterizedType implementation, so this class can equal other
        // implementations whenever TypeUtils.typesEqual agrees.
        return other instanceof ParameterizedType && TypeUtils.typesEqual(this, (ParameterizedType) other);
    }
}
