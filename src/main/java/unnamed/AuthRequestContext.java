/*
 * Value wrapper around a single RefreshCredentials; its equality, hash and string form all come
 * from that object.
 */
package unnamed;

public final class AuthRequestContext {
    public final RefreshCredentials credentials;

    public AuthRequestContext(RefreshCredentials credentials) {
        // Rejects a null RefreshCredentials with NullPointerException at construction, so hashCode
        // never meets null.
        credentials.getClass();
        this.credentials = credentials;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthRequestContext)) return false;
        AuthRequestContext other = (AuthRequestContext) o;
        if (!java.util.Objects.equals(credentials, other.credentials)) return false;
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
