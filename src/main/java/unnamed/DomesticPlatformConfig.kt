/*
 * The domestic platform a CN binding points at, as its config JSON describes it: deployment,
 * revision, name, hub and relay base URLs, relay node and the capabilities it lists.
 */
package unnamed

data class DomesticPlatformConfig(
    @JvmField val deploymentId: String,
    @JvmField val revision: Long,
    @JvmField val displayName: String?,
    @JvmField val hubApiBaseUrl: String,
    @JvmField val relayApiBaseUrl: String,
    @JvmField val nodeId: String?,
    @JvmField val capabilities: Set<String>,
) {
    companion object {
        @JvmField
        val PARSER = DomesticPlatformConfigParser()

        @JvmField
        val CAPABILITY_NAMES: List<String> = listOf("mobile_binding")
    }
}
