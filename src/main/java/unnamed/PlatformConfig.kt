/*
 * The platform configuration of a mobile (workspace) account: the JSON that its config_url served,
 * kept whole so that it is written back as read.
 */
package unnamed

import org.json.JSONObject

class PlatformConfig(@JvmField val configUrl: String, @JvmField val deploymentId: String, private val text: String) {
    fun toJson(): JSONObject = JSONObject(text)

    /** The capabilities that the config turns on: the keys of its capabilities object set to true. */
    val features: Set<String>
        get() = JSONObject(text).optJSONObject("capabilities")?.let { caps -> caps.keys().asSequence().filter { caps.optBoolean(it) }.toSet() }.orEmpty()

    /** A re-sign-in must stay on the same deployment. */
    fun requireCompatible(other: PlatformConfig) {
        check(deploymentId == other.deploymentId) { "Mobile account source mismatch" }
    }

    override fun equals(other: Any?) = other is PlatformConfig && other.configUrl == configUrl && other.text == text
    override fun hashCode() = text.hashCode()

    companion object {
        @JvmField
        val KNOWN_KEYS: Set<String> = setOf("schema", "schema_version", "deployment_id", "config_url", "api_base_url", "auth", "hub", "relay", "capabilities")

        /** The config must name the URL it was read from. */
        @JvmStatic
        fun parse(text: String, url: String): PlatformConfig {
            val json = JSONObject(text)
            require(json.getString("config_url") == url) { "Invalid platform field" }
            return PlatformConfig(url, json.getString("deployment_id"), text)
        }
    }
}
