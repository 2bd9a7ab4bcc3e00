/*
 * Uploads one note to the sync server in a single attempt and turns the outcome into a
 * SyncAttemptResult. NoteSyncAttemptExecutor builds the multipart fields, checks that the
 * credentials match the note's capture account, and picks one of two upload shapes. A text note
 * sends its markdown file's content as the document part. Any other note sends the file at its
 * absolutePath, wrapped in UploadProgressRequestBody so that write callbacks become SyncProgress
 * events through onProgress. Local file problems, HTTP errors, server-reported failures and thrown
 * exceptions all end as a Failure carrying the route and the note's modifiedDate; only coroutine
 * cancellation escapes.
 */
package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.remote.api.SyncApi
import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.failure.SyncFailureClassifier
import ai.brironex.data.sync.failure.SyncLocalFailureReason
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import timber.log.Timber
import unnamed.RefreshCredentials
import unnamed.AuthRequestContext
import unnamed.TokenManager
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Every collaborator is injected as a function, so the endpoint API, file locations, clock,
 * progress sink and credential source can be swapped. Only loadCredentials has a default, which
 * reads from TokenManager.
 */
internal class NoteSyncAttemptExecutor(
    private val syncApiFor: (SyncEndpointRoute) -> SyncApi,
    private val markdownFileFor: (String) -> File,
    private val defaultTitle: String,
    private val elapsedRealtime: () -> Long,
    private val onProgress: (String, SyncProgress) -> Unit,
    private val loadCredentials: () -> RefreshCredentials? = TokenManager::loadCredentials,
) {
    /**
     * Runs one upload attempt for the note on the given route and always returns a result rather
     * than throwing, except on cancellation. An explicit credential takes precedence over
     * loadCredentials, but it must still belong to the note's capture account.
     */
    @Suppress("LargeMethod")
    suspend fun execute(
        note: NoteEntity,
        attemptId: String,
        route: SyncEndpointRoute,
        credential: RefreshCredentials? = null,
    ): SyncAttemptResult {
        val noteId = note.noteId
        // Start mark for the elapsedMs values in the progress, completion, response and exception
        // logs.
        val start = elapsedRealtime()
        // The API instance is resolved once per attempt, so every request in this attempt goes to
        // the same route, and that route is reported back in the result.
        val api = syncApiFor(route)

        try {
            // The returned string is compared with "text" below to choose between the
            // text-document upload and the file upload.
            val payload = SyncUploadPayloadPolicy.contentTypeFor(note)
            val contentTypeBody = "text/plain".toMediaType()

            val noteIdBody = noteId.toRequestBody(contentTypeBody)
            val contentTypeRequestBody = payload.toRequestBody(contentTypeBody)
            val titleBody = SyncUploadPayloadPolicy.titleForUpload(note, defaultTitle).toRequestBody(contentTypeBody)
            val createdDateBody = note.createdDate.toString().toRequestBody(contentTypeBody)
            val modifiedDateBody = note.modifiedDate.toString().toRequestBody(contentTypeBody)

            // Credentials are resolved in three steps: an explicit credential is used as given;
            // otherwise a note with no captureAccount uploads without credentials; otherwise
            // stored credentials are loaded and their absence throws.
            val currentCredentials =
                credential ?: if (note.captureAccount == null) {
                    null
                } else {
                    loadCredentials() ?: throw MissingAccountException()
                }
            // This check also covers a passed-in credential, so one issued for a different account
            // fails the attempt. It is thrown inside the try block and handled by the catch
            // clauses below.
            if (note.captureAccount != null && currentCredentials?.auid != note.captureAccount) {
                throw MissingAccountException()
            }

            // Create AuthRequestContext using the already validated credentials
            val authContext = currentCredentials?.let { AuthRequestContext(it) }

            val response =
                if (payload == "text") {
                    // The text branch reports a single UPLOADING event with no percentage or byte
                    // counts, because the body is a string rather than a tracked file.
                    onProgress(noteId, SyncProgress(SyncProgressStage.UPLOADING, attemptId = attemptId))
                    val file = markdownFileFor(noteId)
                    val content =
                        try {
                            // A missing markdown file is not an error here: it uploads an empty
                            // document. Only a read that throws turns into a FILE_UNREADABLE
                            // failure.
                            if (file.exists()) file.readText() else ""
                        } catch (e: Exception) {
                            Timber.e(e, "NoteSync local text read failed noteId=$noteId attemptId=$attemptId")
                            return SyncAttemptResult.Failure(
                                SyncFailure.Local(SyncLocalFailureReason.FILE_UNREADABLE),
                                endpointRoute = route,
                                syncedContentAt = note.modifiedDate,
                            )
                        }
                    val documentPart = content.toRequestBody(contentTypeBody)
                    // textBytes counts UTF-8 encoded bytes, so it can exceed the character count
                    // for non-ASCII text.
                    Timber.i("NoteSync payload ready noteId=$noteId attemptId=$attemptId contentType=$payload textBytes=${content.toByteArray(Charsets.UTF_8).size}")
                    api.uploadContent(
                        noteId = noteIdBody,
                        contentType = contentTypeRequestBody,
                        title = titleBody,
                        createdDate = createdDateBody,
                        modifiedDate = modifiedDateBody,
                        document = documentPart,
                        file = null,
                        authContext = authContext,
                    )
                } else {
                    val actualFile = File(note.absolutePath)
                    // Files above 200 MiB are rejected before upload
                    if (actualFile.isFile && actualFile.length() > 209715200L) {
                        return SyncAttemptResult.Failure(
                            SyncFailure.Local(
                                SyncLocalFailureReason.FILE_TOO_LARGE,
                                actualFile.name,
                                actualFile.length(),
                            ),
                            endpointRoute = route,
                            syncedContentAt = note.modifiedDate,
                        )
                    }

                    // The file must exist, be a regular file and be readable to build the part. If
                    // any check fails, the elvis branch returns early and no request is sent.
                    val fileRequestBody = actualFile.takeIf { it.exists() && it.isFile && it.canRead() }?.let { localFile ->
                        val uploadTotalBytes = localFile.length()
                        // These three variables are captured by both callbacks and shared between
                        // them. They make sure percentages are reported only when they change,
                        // logs appear once per ten-percent step, and the awaiting-response event
                        // is sent once per pass.
                        var lastReportedPercent = -1
                        var lastLoggedStep = -1
                        var completeLogged = false

                        // Reports 0% with the known file size before the request is built, so the
                        // UI has totals even before the body starts writing.
                        onProgress(
                            noteId,
                            SyncProgress(
                                stage = SyncProgressStage.UPLOADING,
                                progressPercent = 0,
                                uploadedBytes = 0L,
                                totalBytes = uploadTotalBytes,
                                attemptId = attemptId,
                            ),
                        )

                        Timber.i(
                            "NoteSync payload ready noteId=$noteId attemptId=$attemptId contentType=$payload fileName=${localFile.name} fileBytes=$uploadTotalBytes",
                        )

                        val progressRequestBody =
                            UploadProgressRequestBody(
                                localFile.asRequestBody(SyncUploadPayloadPolicy.mediaTypeFor(note).toMediaType()),
                                // Called when the request body starts being written
                                {
                                    // The counters are reset whenever the body starts writing, so
                                    // a second write of the same body reports and logs from zero
                                    // again instead of staying silent until it passes the earlier
                                    // percentages.
                                    lastReportedPercent = -1
                                    lastLoggedStep = -1
                                    completeLogged = false
                                    onProgress(
                                        noteId,
                                        SyncProgress(
                                            stage = SyncProgressStage.UPLOADING,
                                            progressPercent = 0,
                                            uploadedBytes = 0L,
                                            totalBytes = uploadTotalBytes,
                                            attemptId = attemptId,
                                        ),
                                    )
                                },
                                // Called with the bytes written so far and the content length
                                { bytesWritten: Long, contentLength: Long ->
                                    val totalBytes = contentLength.takeIf { it > 0L } ?: uploadTotalBytes
                                    // Integer percent, clamped to 0..100. For example, 52,428,800
                                    // bytes written of 209,715,200 gives 5,242,880,000 /
                                    // 209,715,200 = 25.
                                    val percent = if (totalBytes > 0) {
                                        ((bytesWritten * 100L) / totalBytes).toInt().coerceIn(0, 100)
                                    } else {
                                        null
                                    }
                                    // An unknown percentage is always forwarded with its raw byte
                                    // count. A known one is forwarded only when it changes, which
                                    // limits each write pass to about 101 events.
                                    if (percent == null || percent != lastReportedPercent) {
                                        if (percent != null) {
                                            lastReportedPercent = percent
                                        }
                                        onProgress(
                                            noteId,
                                            SyncProgress(
                                                stage = SyncProgressStage.UPLOADING,
                                                progressPercent = percent,
                                                uploadedBytes = bytesWritten,
                                                totalBytes = totalBytes,
                                                attemptId = attemptId,
                                            ),
                                        )
                                    }
                                    percent?.let { currentPercent ->
                                        val currentStep = currentPercent / 10
                                        if (currentStep > lastLoggedStep) {
                                            lastLoggedStep = currentStep
                                            Timber.i(
                                                "NoteSync upload progress noteId=$noteId attemptId=$attemptId percent=$currentPercent bytesWritten=$bytesWritten totalBytes=$totalBytes elapsedMs=${elapsedRealtime() - start}",
                                            )
                                        }
                                    }
                                    // Once every byte has been handed to the transport, the stage
                                    // moves to AWAITING_RESPONSE at 100%. The flag keeps this to
                                    // once per write pass, even if more callbacks arrive.
                                    if (!completeLogged && totalBytes > 0L && bytesWritten >= totalBytes) {
                                        completeLogged = true
                                        onProgress(
                                            noteId,
                                            SyncProgress(
                                                stage = SyncProgressStage.AWAITING_RESPONSE,
                                                progressPercent = 100,
                                                uploadedBytes = totalBytes,
                                                totalBytes = totalBytes,
                                                attemptId = attemptId,
                                            ),
                                        )
                                        Timber.i(
                                            "NoteSync request body complete noteId=$noteId attemptId=$attemptId totalBytes=$totalBytes elapsedMs=${elapsedRealtime() - start} stage=waiting_response",
                                        )
                                    }
                                },
                            )
                        MultipartBody.Part.createFormData("file", localFile.name, progressRequestBody)
                    } ?: return SyncAttemptResult.Failure(
                        SyncFailure.Local(
                            if (actualFile.exists() && actualFile.isFile) {
                                SyncLocalFailureReason.FILE_UNREADABLE
                            } else {
                                SyncLocalFailureReason.FILE_MISSING
                            },
                        ),
                        endpointRoute = route,
                        syncedContentAt = note.modifiedDate,
                    )

                    // Recording options are only sent for meeting recordings
                    val recordingConfig = note.config.takeIf { note.noteSource == NoteSource.MeetingRecording.value }
                    val noteConfig = note.config
                    // Start and finish times are kept only if they are positive and below the
                    // fixed upper bound; out-of-range values are dropped rather than sent.
                    val fileTimesStart = noteConfig?.fileTimes?.startedAt?.let {
                        if (it in 1 until 253402300800000L) it else null
                    }
                    val fileTimesFinish = noteConfig?.fileTimes?.finishedAt?.let {
                        if (it in 1 until 253402300800000L) it else null
                    }
                    // FileTimes is built only when at least one bound survived, and a null side
                    // sends no field for that side.
                    val fileTimes = if (fileTimesStart == null && fileTimesFinish == null) {
                        null
                    } else {
                        FileTimes(fileTimesStart, fileTimesFinish)
                    }
                    // Audio and meeting-recording notes also attach their markdown file as the
                    // document part when it exists. Unlike the text branch, a read error here is
                    // caught by the outer handler and classified.
                    val documentPart = if (note.noteSource in listOf(NoteSource.Audio.value, NoteSource.MeetingRecording.value)) {
                        val fileContent = markdownFileFor(noteId)
                        if (fileContent.exists()) fileContent.readText().toRequestBody(contentTypeBody) else null
                    } else null

                    // Each optional field stays null when its source is null, and a null part is
                    // passed to uploadContent unchanged.
                    val languageBody = SyncUploadPayloadPolicy.languageFor(note)?.toRequestBody(contentTypeBody)
                    val smartCorrectionBody = recordingConfig?.smartCorrection?.toString()?.toRequestBody(contentTypeBody)
                    val recordingModeBody = recordingConfig?.recordingMode?.name?.lowercase()?.toRequestBody(contentTypeBody)
                    val deviceIdBody = note.targetDesktopDeviceId?.toRequestBody(contentTypeBody)
                    val folderIdBody = note.targetFolderId?.toRequestBody(contentTypeBody)
                    val startedAtBody = fileTimes?.startedAt?.toString()?.toRequestBody(contentTypeBody)
                    val finishedAtBody = fileTimes?.finishedAt?.toString()?.toRequestBody(contentTypeBody)

                    api.uploadContent(
                        noteId = noteIdBody,
                        contentType = contentTypeRequestBody,
                        title = titleBody,
                        createdDate = createdDateBody,
                        modifiedDate = modifiedDateBody,
                        document = documentPart,
                        file = fileRequestBody,
                        language = languageBody,
                        smartCorrection = smartCorrectionBody,
                        recordingMode = recordingModeBody,
                        targetDesktopDeviceId = deviceIdBody,
                        targetFolderId = folderIdBody,
                        authContext = authContext,
                        recordingStartedAt = startedAtBody,
                        recordingFinishedAt = finishedAtBody,
                    )
                }

            // A non-2xx response is turned into an HttpException, so it reaches
            // SyncFailureClassifier through the same catch as network errors.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            // A successful response with no body makes checkNotNull throw IllegalStateException,
            // which the generic catch also classifies.
            val body = checkNotNull(response.body())
            val responseStatus = body.status
            // The body's own success flag decides the outcome, so a 2xx response whose flag is
            // false still becomes a Remote failure with the body's status.
            val successFlag = body.isSuccess
            Timber.i("NoteSync response received noteId=$noteId attemptId=$attemptId status=$responseStatus success=$successFlag elapsedMs=${elapsedRealtime() - start}")

            return if (successFlag) {
                // Only notes aimed at a desktop device report a remotePath: the root of the URL
                // the request was actually sent to, so a request to a nested path on a host
                // resolves to that host with a trailing slash.
                val remotePath = if (note.targetDesktopDeviceId != null) {
                    response.raw().request.url.resolve("/")?.toString()
                } else {
                    null
                }
                SyncAttemptResult.Success(
                    syncedContentAt = note.modifiedDate,
                    endpointRoute = route,
                    remotePath = remotePath,
                )
            } else {
                SyncAttemptResult.Failure(
                    failure = SyncFailure.Remote(serverCode = responseStatus),
                    endpointRoute = route,
                    syncedContentAt = note.modifiedDate,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that coroutine cancellation propagates instead of being
            // recorded as a failed attempt.
            throw e
        } catch (e: Exception) {
            // Only the exception's simple class name goes into the log message; the full throwable
            // is passed to Timber separately.
            val exceptionName = e::class.java.simpleName
            val elapsedMs = elapsedRealtime() - start
            Timber.e(e, "NoteSync request exception noteId=$noteId attemptId=$attemptId exception=$exceptionName elapsedMs=$elapsedMs")
            // The classifier maps any other exception, including HTTP, missing-account and body
            // errors, to a SyncFailure. The result still records the route and the note's
            // modifiedDate as the content time.
            return SyncAttemptResult.Failure(
                failure = SyncFailureClassifier.classify(e),
                endpointRoute = route,
                syncedContentAt = note.modifiedDate,
            )
        }
    }
}
