package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.failure.SyncLocalFailureReason
import ai.brironex.data.remote.api.SyncApi
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.SyncEndpoint

class NoteSyncAttemptExecutorTest {
    private val route = SyncEndpointRoute(SyncEndpoint("default", "http://127.0.0.1:1/"), 0)
    private val executor = NoteSyncAttemptExecutor(
        // Any request fails the test: an Error is not caught by the executor.
        syncApiFor = {
            Proxy.newProxyInstance(SyncApi::class.java.classLoader, arrayOf(SyncApi::class.java)) { _, method, _ ->
                throw AssertionError("no request may be sent: ${method.name}")
            } as SyncApi
        },
        markdownFileFor = { File("missing-$it.md") },
        defaultTitle = "Untitled",
        elapsedRealtime = { 0L },
        onProgress = { _, _ -> },
        loadCredentials = { null },
    )

    @Test
    fun missingFileAndMissingCredentialFailBeforeAnyRequest() = runBlocking {
        val photo = NoteEntity(relativePath = "notes/p", absolutePath = "/nonexistent/p.jpg", noteType = NoteType.File.value, noteSource = NoteSource.Image.value)
        assertEquals(
            SyncAttemptResult.Failure(SyncFailure.Local(SyncLocalFailureReason.FILE_MISSING), route, photo.modifiedDate),
            executor.execute(photo, "a1", route),
        )
        // A capture for an account with no stored credential is not sent anonymously.
        val capture = photo.copy(captureAccount = "42")
        assertEquals(SyncAttemptResult.Failure(SyncFailure.Unexpected, route, capture.modifiedDate), executor.execute(capture, "a2", route))
    }

    @Test
    fun payloadKindFollowsTheTypeBeforeTheSource() {
        val note = NoteEntity(relativePath = "notes/n", absolutePath = "", noteType = NoteType.NormalNote.value, noteSource = NoteSource.Image.value)
        assertEquals("text", SyncUploadPayloadPolicy.contentTypeFor(note))
        assertEquals("image", SyncUploadPayloadPolicy.contentTypeFor(note.copy(noteType = NoteType.File.value)))
        val meeting = note.copy(noteType = NoteType.File.value, noteSource = NoteSource.MeetingRecording.value, language = "cjk")
        assertEquals("cjk", SyncUploadPayloadPolicy.languageFor(meeting))
        assertEquals(null, SyncUploadPayloadPolicy.languageFor(meeting.copy(language = "klingon")))
        assertEquals(null, SyncUploadPayloadPolicy.languageFor(meeting.copy(noteSource = NoteSource.Audio.value)))
    }
}
