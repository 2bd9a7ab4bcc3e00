/*
 * What the app shows of the signed-in user: the display name, the avatar URL and the email.
 */
package unnamed

data class AuthUser(val displayName: String?, val avatarUrl: String?, val email: String?)
