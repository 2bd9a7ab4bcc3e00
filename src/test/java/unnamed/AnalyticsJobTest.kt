package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.AnalyticsServer

/** Job 43: an event leaves the app for the collector stand-in with the fields the code puts in it. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobTest {
    private fun sent(server: AnalyticsServer): JSONObject = runBlocking {
        withTimeout(10_000) { while (server.received.isEmpty()) delay(10) }
        server.received.single().body
    }

    @Test
    fun aClickReachesTheCollectorWithTheBaseFieldsAndTheCallersValues() {
        val server = AnalyticsServer.start()
        try {
            signIn("42")
            Analytics.logClickEvent("feedback", mapOf("zoom" to 1.5f, "tags" to listOf("a", "b"), "meta" to mapOf("k" to 1), "empty" to "", "none" to null, "count" to 3))
            val body = sent(server)
            assertEquals("measurement_id=YOUR_MEASUREMENT_ID&api_secret=YOUR_API_SECRET", server.received.single().query)
            assertEquals(Analytics.getOrCreateClientId(), body.getString("client_id"))
            assertEquals("42", body.getString("user_id"))
            val event = body.getJSONArray("events").getJSONObject(0)
            assertEquals("Click", event.getString("name"))
            val params = event.getJSONObject("params")
            assertEquals("feedback", params.getString("click_type"))
            assertEquals(1.5, params.getDouble("zoom"), 0.0)
            assertEquals("[\"a\",\"b\"]", params.getString("tags"))
            assertEquals("{\"k\":1}", params.getString("meta"))
            assertEquals(3, params.getInt("count"))
            assertFalse(params.has("empty") || params.has("none"))
            assertEquals(listOf("android", "3.30.4", Analytics.sessionId), listOf(params.get("platform"), params.get("app_version"), params.getLong("session_id")))
            assertEquals("42", params.getString("user_id"))
        } finally {
            server.stop()
        }
    }
}
