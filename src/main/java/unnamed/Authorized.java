/*
 * A Result2 case: the embedded app connected and handed over the user's credentials.
 */
package unnamed;

public final class Authorized implements Result2 {
    public final UserCredentials credentials;

    public Authorized(UserCredentials credentials) {
        this.credentials = credentials;
    }
}
