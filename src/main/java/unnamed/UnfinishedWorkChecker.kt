package unnamed

import androidx.work.Logger

import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

private val TAG = Logger.tagWithPrefix("UnfinishedWorkListener")
private val MAX_DELAY_MS = TimeUnit.HOURS.toMillis(1)

// Logs the failure and retries after a delay that grows with each attempt, capped at MAX_DELAY_MS.
internal val retryUnfinishedWorkCheck: suspend FlowCollector<Any?>.(Throwable, Long) -> Boolean = { cause, attempt ->
    Logger.get().error(TAG, "Cannot check for unfinished work", cause)
    delay(min(attempt * 30_000L, MAX_DELAY_MS))
    true
}
