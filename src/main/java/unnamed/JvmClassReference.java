/*
 * A class reference backed only by a Java Class for use without full Kotlin reflection: equality
 * and hashing follow the wrapped class, and asking for members always throws.
 */
package unnamed;

import java.util.Collection;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;

public final class JvmClassReference implements ClassBasedDeclarationContainer {
    public final Class jClass;

    /**
     * simpleName is accepted but not stored.
     */
    public JvmClassReference(Class jClass, String simpleName) {
        this.jClass = jClass;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof JvmClassReference) || !ObjectUtils.equal(this.jClass, ((JvmClassReference) other).jClass)) {
            return false;
        }
        return true;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final Collection getMembers() {
        throw new KotlinReflectionNotSupportedError();
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass + " (Kotlin reflection is not available)";
    }
}
