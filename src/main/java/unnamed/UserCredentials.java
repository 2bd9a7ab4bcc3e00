/*
 * The user id and token that an embedded app's connection message carries.
 */
package unnamed;

public final class UserCredentials {
    public final String userId;
    public final String token;

    public UserCredentials(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
