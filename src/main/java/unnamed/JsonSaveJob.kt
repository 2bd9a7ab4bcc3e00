/*
 * Persists one JSON payload through the registry and discards any exception the call throws.
 */
package unnamed

import org.json.JSONObject

internal class JsonSaveJob(
    private val registry: WebViewRegistry,
    private val payload: JSONObject,
    private val flag: Boolean,
) {

    suspend fun run() {
        // Failures are deliberately ignored.
        runCatching { this.registry.persist(this.payload, this.flag) }
    }
}
