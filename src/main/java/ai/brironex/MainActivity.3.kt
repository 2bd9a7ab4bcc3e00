/*
 * Main screen activity that turns incoming content into notes and drives a few screen actions.
 * Shared content arrives either as one URI through handleFileShare or as a batch through
 * handleMultipleShare. Both read a name and extension with getShareFileInfo, choose an image
 * upload or a document import by MIME type and extension, then schedule the new note for sync,
 * scroll to the top and show a toast. Both suspend functions stop early unless isBound and
 * isWorkspaceCurrent hold. A VIEW intent whose data parses is forwarded to the QR scan screen, a
 * chooser dialog routes a capture target to photo or video, and a pause or resume toggle drives
 * the recording controller and its notification.
 */
package ai.brironex

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.ui.main.MainViewModel
import ai.brironex.ui.scan.ScanQRCodeActivity
import ai.brironex.update.UpdateViewModel
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.activity.viewModels
import unnamed.BaseActivity
import unnamed.MimeTypes
import unnamed.RecordingController
import unnamed.RecordingState
import unnamed.ShareFileInfo
import unnamed.ToastUtils
import unnamed.VoiceMemoDictionary
import unnamed.c4
import unnamed.d63
import unnamed.g4
import unnamed.p13
import unnamed.vv2

class MainActivity : BaseActivity() {

    /**
     * Created by the activity viewModels delegate on first access and kept across configuration
     * changes.
     */
    val viewModel: MainViewModel by viewModels()

    val updateViewModel: UpdateViewModel by viewModels()

    /**
     * Built on first access with this activity as its argument, then reused.
     */
    val voiceMemoDictionary: VoiceMemoDictionary by lazy { VoiceMemoDictionary(this) }

    /**
     * Must be assigned before handlePauseResumeRecording runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var audioRecorderManager: RecordingController

    /**
     * Shows a two-item chooser and passes the same target to whichever capture handler is picked;
     * the photo path is called with true as its second argument.
     */
    private fun handleCameraCapture(target: CaptureUploadTarget) {
        g4(this, 0, false).apply {
            (A as c4).apply {
                d = a.getText(R.string.choose_capture_method)

                m = arrayOf(
                    getString(R.string.capture_photo),
                    getString(R.string.capture_video)
                )
                // First item takes a photo, the second records a video
                o = DialogInterface.OnClickListener { _, which ->
                    if (which == 0) {
                        handleTakePhoto(target, true)
                    } else {
                        handleRecordVideo(target)
                    }
                }
            }

        }.d().show()
    }

    /**
     * Reads the display name through the content resolver and splits it at the position that
     * vv2.B0 returns. A null cursor, an empty cursor, a missing _display_name column or a null
     * name all make the use block yield null, so the elvis falls through to
     * buildFallbackShareFileInfo; a thrown exception is logged and takes the same fallback.
     */
    private fun getShareFileInfo(uri: Uri): ShareFileInfo? {
        return try {
            contentResolver.query(uri,null,null,null,null)?.use { cursor ->
                if (!cursor.moveToFirst()) {
                    return@use null
                }

                val displayNameIndex = cursor.getColumnIndex("_display_name")
                val displayName = if (displayNameIndex >= 0) {
                    cursor.getString(displayNameIndex)
                } else {
                    null
                }

                if (displayName == null) {
                    return@use null
                }

                val extensionSeparator = vv2.B0('.', 0, 6, displayName)
                // Only a position above zero splits the name; zero or a negative value keeps the
                // whole name as the title with an empty extension. For example, a returned
                // position of 6 on report.pdf gives title report and extension pdf, while a name
                // that starts with the dot stays whole.
                val title =
                    if (extensionSeparator > 0) {
                        displayName.substring(0, extensionSeparator)
                    } else {
                        displayName
                    }
                val extension =
                    if (extensionSeparator > 0) {
                        displayName.substring(extensionSeparator + 1)
                    } else {
                        ""
                    }

                ShareFileInfo(
                    displayName = displayName,
                    nameWithoutExtension = title,
                    extension = extension
                )
            } ?: buildFallbackShareFileInfo(uri)

        } catch (e: Exception) {
            p13.a.e(e, "Failed to get file info: $uri")
            buildFallbackShareFileInfo(uri)
        }
    }

    // Opens the QR scan screen when the link carries a payload that parses
    private fun handleBindDeepLink(intent: Intent): Boolean {
        // Any action other than ACTION_VIEW returns false and leaves the intent unhandled here.
        if (intent.action != Intent.ACTION_VIEW) {
            return false
        } else {
            val data = intent.dataString
            // The parse result is discarded; only whether d63.M throws decides the outcome, and
            // the scan screen receives the raw data string, not a parsed value.
            if (data != null && runCatching { d63.M(data) }.exceptionOrNull() == null) {
                startActivity(
                    Intent(this, ScanQRCodeActivity::class.java)
                        .putExtra("binding_payload", data))
                return true
            } else {
                return false
            }
        }
    }


    /**
     * Imports one shared URI and does nothing when the binding or workspace check fails or no file
     * info comes back. Errors from conversion, upload or import are logged and shown as an error
     * toast, so no exception reaches the caller.
     */
    suspend fun handleFileShare(uri: Uri, mimeType: String) {
        if (!isBound() || !isWorkspaceCurrent()) return

        val fileInfo = getShareFileInfo(uri) ?: return

        val rawTitle = fileInfo.displayName
        // Lowercased so that JPG and jpg match the same image set and document list.
        val extension = fileInfo.extension.lowercase()
        val title = buildSharedFileTitle(fileInfo, extension, mimeType)

        try {
            when {
                mimeType.startsWith("image/") || MimeTypes.ImageExtensions.contains(extension) -> {
                    // When conversion yields null the original URI is uploaded; captureSource and
                    // originUri always keep the original URI, even after conversion.
                    val uploadUri = if (requiresHeifConversion(extension, mimeType)) {
                        convertHeicToJpeg(uri) ?: uri
                    } else {
                        uri
                    }
                    val noteId = workspace.noteRepository().uploadCapture(
                        imageUri = uploadUri,
                        title = title,
                        capturedAt = System.currentTimeMillis(),
                        captureSource = uri.toString(),
                        originUri = uri
                    )

                    scheduleSharedNoteForSync(noteId)
                    scrollToTop()
                    ToastUtils.showSuccessToast(this, getString(R.string.shared_image_imported))
                }
                // Office and PDF extensions take the import path, as does every other type in the
                // else branch, and both show the same toast.
                listOf("pptx", "ppt", "docx", "doc", "pdf").contains(extension) -> {
                    val noteId = workspace.noteRepository().importUri(
                        contentUri = uri,
                        title = title,
                        rawTitle = rawTitle,
                        extension = extension,
                        captureSource = uri.toString()
                    )

                    scheduleSharedNoteForSync(noteId)
                    scrollToTop()
                    ToastUtils.showSuccessToast(this, getString(R.string.shared_file_imported))
                }
                else -> {
                    val noteId = workspace.noteRepository().importUri(
                        contentUri = uri,
                        title = title,
                        rawTitle = rawTitle,
                        extension = extension,
                        captureSource = uri.toString()
                    )

                    scheduleSharedNoteForSync(noteId)
                    scrollToTop()
                    ToastUtils.showSuccessToast(this, getString(R.string.shared_file_imported))
                }
            }
        } catch (e: Exception) {
            p13.a.e(e, "Failed to process shared file: $uri")
            ToastUtils.showErrorToast(this, getString(R.string.shared_file_failed))
        }
    }

    suspend fun handleMultipleShare(intent: Intent) {
        val uris = sharedUris(intent)
        if (uris.isEmpty()) return
        var successCount = 0

        // The binding check repeats for each URI, and the plain return leaves the whole function,
        // so an unbind partway through a batch shows neither toast, even for files already
        // imported.
        uris.forEach { uri ->
            if (!isBound() || !isWorkspaceCurrent()) return

            try {
                // Falls back to a generic binary type when the resolver reports none, so such a
                // file reaches the image branch only if its extension is in the image set.
                val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"

                // A null file info skips this URI without counting it.
                val fileInfo = getShareFileInfo(uri) ?: return@forEach

                val rawTitle = fileInfo.displayName
                val extension = fileInfo.extension.lowercase()
                val title = buildSharedFileTitle(fileInfo, extension, mimeType)

                when {
                    mimeType.startsWith("image/") || MimeTypes.ImageExtensions.contains(extension) -> {
                        val uploadUri = if (requiresHeifConversion(extension, mimeType)) {
                            convertHeicToJpeg(uri) ?: uri
                        } else {
                            uri
                        }
                        val noteId = workspace.noteRepository().uploadCapture(
                            imageUri = uploadUri,
                            title = title,
                            capturedAt = System.currentTimeMillis(),
                            captureSource = uri.toString(),
                            originUri = uri
                        )

                        // Only a non-null note id counts as a success and is scheduled.
                        if (noteId != null) {
                            scheduleSharedNoteForSync(noteId)
                            successCount++
                        }
                    }
                    else -> {
                        val noteId = workspace.noteRepository().importUri(
                            contentUri = uri,
                            title = title,
                            rawTitle = rawTitle,
                            extension = extension,
                            captureSource = uri.toString()
                        )

                        if (noteId != null) {
                            scheduleSharedNoteForSync(noteId)
                            successCount++
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure on one URI is logged and the loop moves on to the next.
                p13.a.e(e, "Failed to process shared file: $uri")
            }
        }

        // Skipped and failed files both count as not imported
        if (successCount < uris.size) {
            ToastUtils.showErrorToast(this, getString(R.string.shared_file_failed))
        }

        // Both toasts can appear: with three URIs and two imports, the error toast shows first,
        // then the success toast reports 2.
        if (successCount > 0) {
            scrollToTop()
            ToastUtils.showSuccessToast(
                this, getString(R.string.shared_files_imported, successCount)
            )
        }
    }

    private fun handlePauseResumeRecording() {
        // Reads the current value of the controller's state flow once, and the action depends on
        // that snapshot.
        val currentState = audioRecorderManager.recordingState.state.value
        when (currentState) {
            RecordingState.RECORDING -> {
                audioRecorderManager.pause()
                // The notification flag is true after pausing and false after resuming; every
                // other state is ignored.
                updateRecordingNotification(true)
            }
            RecordingState.PAUSED -> {
                audioRecorderManager.resume()
                updateRecordingNotification(false)
            }
            else -> { }
        }
    }
}
