package unnamed

import ai.brironex.MainActivity
import android.os.Looper
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsServer

/** The running screen's events leave the app for the collector stand-in with the fields the code puts in them. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobTest {
    private val server = AnalyticsServer.start()

    @After
    fun stop() = server.stop()

    /** The event of this name that reached the collector, with the payload around it. */
    private fun sent(name: String): Pair<JSONObject, JSONObject> = runBlocking {
        withTimeout(30_000) {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                for (hit in server.received) {
                    val events = hit.body.getJSONArray("events")
                    for (i in 0 until events.length()) {
                        if (events.getJSONObject(i).getString("name") == name) return@withTimeout hit.body to events.getJSONObject(i).getJSONObject("params")
                    }
                }
                delay(20)
            }
            @Suppress("UNREACHABLE_CODE") error(name)
        }
    }

    @Test
    fun theScreenAndAHeaderClickReachTheCollectorWithTheirFields() {
        signIn("42")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (payload, page) = sent("Page_view")
        assertEquals("measurement_id=YOUR_MEASUREMENT_ID&api_secret=YOUR_API_SECRET", server.received.first().query)
        assertEquals(Analytics.getOrCreateClientId(), payload.getString("client_id"))
        assertEquals("42", payload.getString("user_id"))
        assertEquals("library", page.getString("page_name"))
        assertEquals(listOf("android", "3.30.4", Analytics.sessionId, "42"),
            listOf(page.get("platform"), page.get("app_version"), page.getLong("session_id"), page.getString("user_id")))

        chooseInTheHeaderMenu(activity, "about")
        assertEquals("about", sent("Click").second.getString("click_type"))
    }

    @Test
    fun theCallersValuesAreSentAsTheCollectorTakesThem() {
        Analytics.logClickEvent("feedback", mapOf("zoom" to 1.5f, "tags" to listOf("a", "b"), "meta" to mapOf("k" to 1), "empty" to "", "none" to null, "count" to 3))
        val params = sent("Click").second
        assertEquals(1.5, params.getDouble("zoom"), 0.0)
        assertEquals("[\"a\",\"b\"]", params.getString("tags"))
        assertEquals("{\"k\":1}", params.getString("meta"))
        assertEquals(3, params.getInt("count"))
        assertFalse(params.has("empty") || params.has("none"))
    }
}
