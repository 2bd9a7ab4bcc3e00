/*
 * An event of a desktop's signaling link that the Coremio entry follows: "linked" once the link
 * stands, "event" for each message the desktop pushes (payload), "closed" with an error code.
 */
package unnamed

data class CoremioEntryEvent(
    val type: String,
    val deviceId: String,
    val payload: String? = null,
    val error: String? = null,
)
