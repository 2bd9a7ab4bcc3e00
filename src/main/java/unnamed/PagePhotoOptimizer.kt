/*
 * Builds a chat-style request from a page photo and returns the reply that the desktop client
 * gives for it. The page state picks the prompt pair and, for crop review, adds each crop image
 * after the original. Prompt texts come from the page-photo.json asset and are parsed only once,
 * with the result kept in the shared PagePhotoPrompts.instance. The deadline measured from
 * startTime is checked both before and after the remote call.
 */
package unnamed

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Runs the page-specific photo optimization pass. */
internal class PagePhotoOptimizer(
    private val photoReviewer: PhotoReviewer,
    private val client: DesktopRemoteClient,
    private val requestId: String,
    private val startTime: Long,
    private val imageSource: () -> ImageSource?,
    private val tag: String,
    private val settings: Account,
    private val repository: CallbackInfo,
    private val listener: RemoteAccess,
) {
    /**
     * With two crops and one edge contact whose toString is TOP, the user text reads "Review the
     * full original and 2 numbered enhanced crop option(s). Camera-edge contacts: top. Check those
     * sides for actual content loss."
     */
    suspend fun optimize(photo: ByteArray, pageState: PageState): String {
        // Throwing CancellationException, not another exception type, makes coroutine code treat
        // an overrun like a cancellation.
        if (!PhotoReviewer.isWithinTimeout(startTime, 25_000_000_000L)) {
            throw CancellationException("Page photo deadline")
        }
        // The immediate main dispatcher runs logMessage at once if the caller is already on the
        // main thread, and otherwise switches to it.
        withContext(Dispatchers.Main.immediate) {
            logMessage(imageSource, photoReviewer.activity, tag, settings, repository, listener)
        }
        val context: Context = photoReviewer.activity
        // Prompt texts are read from assets once and cached.
        val prompts = PagePhotoPrompts.instance ?: synchronized(PagePhotoPrompts) {
            PagePhotoPrompts.instance
                ?: PagePhotoPrompts.parse(context.assets.open("page-photo.json"))
                    .also { PagePhotoPrompts.instance = it }
        }
        // There is no else branch, so every PageState kind needs a branch here.
        val (system, user) = when (pageState) {
            LocatePage -> Pair(
                prompts.basePrompt + "\n\n" + prompts.locatePrompt,
                "Locate the page in this camera photo."
            )
            is CropOptions -> {
                val systemPrompt = prompts.basePrompt + "\n\n" + prompts.reviewPrompt
                val builder = StringBuilder()
                builder.append(
                    "Review the full original and " + pageState.crops.size +
                        " numbered enhanced crop option(s)."
                )
                if (pageState.edgeContacts.isNotEmpty()) {
                    builder.append(
                        " Camera-edge contacts: " +
                            pageState.edgeContacts.joinToString("; ") { it.toString().lowercase() } +
                            ". Check those sides for actual content loss."
                    )
                }
                Pair(systemPrompt, builder.toString())
            }
            is StraightenedCheck -> {
                val builder = StringBuilder("Check the straightened photo.")
                if (pageState.inspectSmallPrint) {
                    builder.append(" Inspect the smallest important print in the weakest area.")
                }
                val userPrompt = builder.append(
                    " Judge readability and edges on the left panel. Use enlarged details on the right to detect any foreground object physically covering QR code cells."
                ).toString()
                // Unlike the other states, this one sends checkPrompt without basePrompt in front
                // of it.
                Pair(prompts.checkPrompt, userPrompt)
            }
        }
        // The instruction text always comes first and the full photo second.
        val userContent = JSONArray()
            .put(JSONObject().put("type", "text").put("text", user))
            .put(VisionReplyParser.buildImagePayload(photo))
        if (pageState is CropOptions) {
            // Labels are 1-based, so index 0 becomes "Crop 1", and each label comes just before
            // its image.
            pageState.crops.forEachIndexed { index, bytes ->
                userContent
                    .put(
                        JSONObject().put("type", "text")
                            .put("text", "Crop ${index + 1}")
                    )
                    .put(VisionReplyParser.buildImagePayload(bytes))
            }
        }
        val messages = JSONArray()
            .put(JSONObject().put("role", "system").put("content", system))
            .put(JSONObject().put("role", "user").put("content", userContent))
        val reply = client.runDesktopCall(requestId, "mobile.page_photo_optimization",
            messages)
        // This throws if the coroutine was cancelled while it waited, so the reply is not
        // returned.
        currentCoroutineContext().ensureActive()
        // This second check drops a reply that arrived after the limit.
        if (!PhotoReviewer.isWithinTimeout(startTime, 25_000_000_000L)) {
            throw CancellationException("Page photo deadline")
        }
        return reply
    }
}
