/*
 * Events that other parts of the app send to the main screen while it is resumed (MainActivity
 * collects internalEventFlow in onResume): an imported audio note to open, and refreshes of the
 * companion desktops, the account surfaces and the Coremio entry, or the WeChat settings page.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow

sealed class InternalNoteEvent {
    data class AudioImported(val noteId: String) : InternalNoteEvent()
    object RefreshCompanionDevices : InternalNoteEvent()
    object WechatSettings : InternalNoteEvent()
    object RefreshAccountSurfaces : InternalNoteEvent()
    object RefreshCoremioEntry : InternalNoteEvent()
}

val internalEventFlow = MutableSharedFlow<InternalNoteEvent>(extraBufferCapacity = 16)
