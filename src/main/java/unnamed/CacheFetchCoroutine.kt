/*
 * Runs a cached-file load on the IO dispatcher, but only when the reviewer's eligibility check
 * passes and the timestamp is due for the 25000000000L interval. A semaphore shared by every
 * instance serializes these runs. The loader gets the same callback, URI, key set, map, timestamp
 * and interval.
 */
package unnamed

import android.net.Uri

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheFetchCoroutine(
    val session: ReviewSession,
    val relay: RemoteAccess,
    val onCheck: Function0<*>,
    val reviewer: PhotoReviewer,
    val s: String,
    val request: ReviewRequest,
    val timestamp: Long,
    val block: Function2<*, *, *>,
    val uri: Uri,
    val keys: ConcurrentHashMap.KeySetView<Long?, Boolean?>,
    val map: ConcurrentHashMap<Long?, Function2<*, *, *>?>,
) {
    suspend operator fun invoke(): Unit {
        // Only one fetch runs at a time; the permit is released even on failure.
        val c = PhotoReviewer.semaphore
        c.acquire()
        try {
            // Both checks must pass. If either fails, the coroutine returns without loading, and
            // the finally block still releases the permit.
            if (PhotoReviewer.isEligible(this.session, this.relay, this.onCheck, this.reviewer, this.s, this.request) && PhotoReviewer.isDue(this.timestamp, 25000000000L)) {
                val k = Dispatchers.IO
                val loader = CachedFileLoader(
                    this.block,
                    this.uri,
                    this.keys,
                    this.map,
                    this.timestamp,
                    25000000000L,
                    null,
                )
                // withContext suspends until the loader finishes, so the permit stays held for the
                // whole load.
                withContext(k, loader)
            }
        } finally {
            c.release()
        }
    }
}
