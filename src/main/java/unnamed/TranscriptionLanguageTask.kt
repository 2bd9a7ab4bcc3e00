/*
 * Provides two separate suspending helpers, one that asks the remote client for the default
 * transcription language and one that emits a single completion value.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Suspending routines for the transcription language:
 *
 *  - [loadDefaultLanguage]: requests `mainAPI.getDefaultTranscriptionLanguage` from the client.
 *  - [emitFirstDifferent]: emits the first value that differs from the default one.
 */
class TranscriptionLanguageTask {

    /** Fetches the default transcription language from the client. */
    suspend fun loadDefaultLanguage(client: DesktopRemoteClient, accountId: String): Any? =
        client.invokeRemoteWeb(accountId, "mainAPI.getDefaultTranscriptionLanguage")

    /** Emits the first value different from the default one, or the default one if there is none. */
    suspend fun emitFirstDifferent(collector: FlowCollector<CompletionValue>, values: Array<CompletionValue>) {
        val sentinel = CompletionDefaults.none
        // Values are compared with equals, so [none, X, Y] emits X, while an empty array or one
        // holding only none emits none.
        collector.emit(values.firstOrNull { it != sentinel } ?: sentinel)
    }
}
