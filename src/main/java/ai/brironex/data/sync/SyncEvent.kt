/*
 * Per-note sync outcomes; Failed also carries a message string.
 */
package ai.brironex.data.sync

sealed class SyncEvent {
    data class Success(val noteId: String) : SyncEvent()
    data class Failed(val noteId: String, val message: String) : SyncEvent()
    data class AuthorizationRequired(val noteId: String) : SyncEvent()
}
