/*
 * The domestic platform a CN binding points at, read from its stored config JSON: deployment,
 * revision, name, hub and relay base URLs, relay node and the capabilities it lists.
 */
package unnamed

import org.json.JSONObject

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
        val CAPABILITY_NAMES: List<String> = listOf("hub", "relay", "sync")
    }
}

class DomesticPlatformConfigParser {
    fun parse(text: String): DomesticPlatformConfig {
        val json = JSONObject(text)
        val listed = json.optJSONObject("capabilities")
        val capabilities = DomesticPlatformConfig.CAPABILITY_NAMES.filter { listed?.optBoolean(it) == true }.toSet()
        return DomesticPlatformConfig(
            json.getString("deployment_id"),
            json.getLong("revision"),
            json.optString("display_name").ifEmpty { null },
            json.getJSONObject("hub").getString("api_base_url"),
            json.getJSONObject("relay").getString("api_base_url"),
            json.getJSONObject("relay").optString("node_id").ifEmpty { null },
            capabilities,
        )
    }
}
