/*
 * The account and desktop that office originals and word previews are kept under
 * (NativeBridge.officeOriginalScope); the store names its folder after both parts.
 */
package unnamed

data class NoteKey(@JvmField val first: String, @JvmField val second: String) {
    val scope: String get() = first
    val name: String get() = second
}
