/*
 * Models a sync error as one of four kinds, each with a retryability that SyncFailurePolicy reads;
 * Remote derives it from the HTTP code, and the other kinds fix it.
 */
package ai.brironex.data.sync.failure

internal sealed interface SyncFailure {
    val retryability: SyncRetryability

    data class Network(val reason: SyncNetworkFailureReason) : SyncFailure {
        override val retryability = SyncRetryability.LIKELY_RETRYABLE
    }

    data class Remote(
        val httpCode: Int? = null,
        val serverCode: String? = null,
        val retryAfterMillis: Long? = null,
    ) : SyncFailure {
        override val retryability: SyncRetryability
            get() = when (httpCode) {
                // These codes come before the 400..499 range because when takes the first match;
                // e.g. 429 gives LIKELY_RETRYABLE, 404 gives NOT_RETRYABLE.
                408, 425, 429 -> SyncRetryability.LIKELY_RETRYABLE
                in 500..599 -> SyncRetryability.LIKELY_RETRYABLE
                in 400..499 -> SyncRetryability.NOT_RETRYABLE
                null -> SyncRetryability.UNKNOWN
                else -> SyncRetryability.UNKNOWN
            }
    }

    data class Local(
        val reason: SyncLocalFailureReason,
        val fileName: String = "",
        val bytes: Long? = null,
    ) : SyncFailure {
        override val retryability = SyncRetryability.NOT_RETRYABLE
    }

    data object Unexpected : SyncFailure {
        override val retryability = SyncRetryability.UNKNOWN
    }
}
