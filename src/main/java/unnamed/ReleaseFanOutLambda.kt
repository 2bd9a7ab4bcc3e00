/*
 * Starts one fetch per endpoint in the caller's scope and sends every outcome through one channel.
 * It returns the first success and throws the last failure only if every fetch fails.
 */
package unnamed

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/** Asks every release endpoint at once and returns the first successful answer. */
public suspend fun CoroutineScope.releaseFanOut(checker: ReleaseChecker): Release? {
   // Because the capacity is Int.MAX_VALUE, a fetch never suspends when it sends, even after the
   // receiver stops reading.
   val results8 = Channel<Result<Release?>>(Int.MAX_VALUE)
            val jobs = checker.endpoints.map { endpoint ->
               this.launch(block = {
                  results8.send(runCatching { checker.fetchRelease(endpoint) })
               })
            }
            try {
               // Reported when no endpoint answers successfully
               var lastError: Throwable = IOException("No release endpoint")
               val count = checker.endpoints.size
               // Exactly one result is received per endpoint. With no endpoints the loop is
               // skipped and the IOException is thrown.
               for (index in 0 until count) {
                  val raw13 = results8.receive()
                  val error = raw13.exceptionOrNull()
                  if (error != null) {
                     lastError = error
                  }
                  else {
                     // A success that carries null still ends the wait and returns null.
                     return raw13.getOrThrow()
                  }
               }
               throw lastError
            }
            finally {
               // This runs on every exit and stops the fetches that have not reported yet.
               jobs.forEach { job -> job.cancel(cause = null) }
               results8.cancel(cause = null)
            }
}
