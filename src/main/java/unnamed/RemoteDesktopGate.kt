package unnamed

/** Armed while a remote-desktop viewer is open; [anchor] is the view it was opened from, if any. */
class RemoteDesktopGate {
    @JvmField
    var armed = false

    @JvmField
    var anchor: Any? = null
}
