/*
 * Value wrapper around a single PageRequest; its equality, hash and string form all come from that
 * object.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
public final class AuthRequestContext {
    public final PageRequest credentials;

    public AuthRequestContext(PageRequest credentials) {
        // Rejects a null PageRequest with NullPointerException at construction, so hashCode never
        // meets null.
        credentials.getClass();
        this.credentials = credentials;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthRequestContext)) return false;
        AuthRequestContext other = (AuthRequestContext) o;
        if (!Intrinsics.areEqual(credentials, other.credentials)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return credentials.hashCode();
    }

    @Override
    public final String toString() {
        return "AuthRequestContext(credentials=" + credentials + ")";
    }
}
