/*
 * A suspend lambda that casts the owner's remote to RemoteProbe and probes it with a client label
 * picked by mode.
 */
package unnamed

class RemoteProbeCoroutine(
    val host: RemoteProbeOwner,
    val mode: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val probe = host.remote as RemoteProbe
        // Mode 0 asks for the CLI client, every other mode for the desktop client
        return when (mode) {
            0 -> probe.probe("cli")
            else -> probe.probe("desktop")
        }
    }
}
