/*
 * The answer of an embedded app's connection message (EmbedUrlUtils.parseConnectionMessage):
 * Authorized with the user's credentials, or Refused with the AuthEvent behind the refusal.
 */
package unnamed;

public interface Result2 {
}
