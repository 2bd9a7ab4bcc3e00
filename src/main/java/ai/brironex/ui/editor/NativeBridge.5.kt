/*
 * Opens the original file behind a note's office attachment and decides how to show it: an in-app
 * Word preview, a workbook panel rendered by the desktop, a presentation preview, or an external
 * viewer. NativeBridge keeps a WebViewRegistry for embedded desktop panels, a WordPreviewFiles
 * store tied to the host activity, and a provider that yields a DesktopRemoteClient.
 * readOfficeOriginal first gets an upload, either from locally saved originals or by syncing from
 * the desktop on the IO dispatcher, and then branches on the file extension. After each slow step
 * it checks that the request and page are still current, and throws "page_closed" if they are not.
 * gatewayProvider is lateinit, so it has to be assigned before any call that passes a non-null
 * source.
 */
package ai.brironex.ui.editor

import ai.brironex.R
import android.net.Uri
import android.widget.Toast
import java.io.File
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject
import unnamed.NoteEditorHost
import unnamed.WordPreviewFiles
import unnamed.WebViewRegistry
import unnamed.DesktopRemoteClient
import unnamed.CoroutineLauncher
import unnamed.StringMatcher
import unnamed.FileUtils
import unnamed.Logger2
import unnamed.ServiceException
import unnamed.ThrowableFormatter
import unnamed.NoteUpload
import unnamed.NoteFileRef
import unnamed.BooleanProvider
import unnamed.OfficeProgressCallback
import unnamed.MaterialLocation
import unnamed.AudioConstants
import unnamed.DesktopFileCheck
import unnamed.DesktopFileStep
import unnamed.DispatcherProvider
import unnamed.HostEntry
import unnamed.OfficeFormat
import unnamed.OfficeOriginalSyncTask
import unnamed.OpenHandler
import unnamed.PlatformSupport
import unnamed.PresentationExportTask
import unnamed.PresentationHostStep
import unnamed.PresentationRenderTask
import unnamed.PreviewResults
import unnamed.ReaderStillCurrentCheck
import unnamed.TextChecks
import unnamed.WordPreviewBuildTask
import unnamed.WordPreviewStep
import unnamed.WorkbookExitAction

class NativeBridge(
    val activity: NoteEditorHost
) {
    /**
     * Hosts the embedded workbook panel and holds the desktop binding and the pending inline
     * workbook entry that readOfficeOriginal reads and sets.
     */
    val embedded = WebViewRegistry()

    /**
     * Store of original office files that the local read, the desktop sync and the Word preview
     * build all share.
     */
    private val officeOriginals = WordPreviewFiles(activity)

    /**
     * Stays null until a workbook panel has been shown, then holds the exit action for that
     * request.
     */
    private var workbookExit: BooleanProvider? = null

    private lateinit var gatewayProvider: suspend () -> DesktopRemoteClient

    /**
     * Returns the desktop device id only when a workbook is queued for inline hosting, and null on
     * every other path. A stale or closed page throws ServiceException("page_closed").
     */
    suspend fun readOfficeOriginal(
        desktop: String,
        binding: String,
        note: String?,
        source: NoteFileRef?,
        requestId: String?,
        location: OfficeProgressCallback?,
        inline: Boolean,
        isCurrent: suspend () -> Boolean
    ): String? {
        // The access flag is true when there is no requestId, or when there is one and the
        // activity can reach the desktop.
        val scope = officeOriginalScope(desktop, binding, requestId == null || activity.canAccessDesktop())
        if (!isCurrent() || !activity.isPageOpen()) throw ServiceException("page_closed")
        // The client is only requested when there is a source, so notes without a source never
        // touch the gateway.
        val client = source?.let { gatewayProvider() }
        // Without a remote source or client, the file comes from the saved originals for this
        // note.
        val upload: NoteUpload = if (source == null || client == null) {
            WordPreviewFiles.readOriginal(officeOriginals, scope, note)
        } else {
            val fetchFile = DesktopFileStep(client, source, binding, null, 0)
            val fetchRevision = DesktopFileStep(client, source, binding, null, 1)
            val checkFile = DesktopFileCheck(client, source, binding, null, 11)
            // The sync runs on the IO dispatcher with the file fetch, revision fetch and file
            // check steps built above.
            CoroutineLauncher.runIn(
                DispatcherProvider.io,
                OfficeOriginalSyncTask(officeOriginals, scope, note, source, fetchFile, fetchRevision, checkFile, null)
            )
        }
        // Every .docx path ends by returning null, whether or not the preview was shown.
        if (StringMatcher.sameText(FileUtils.extensionOf(upload.file), "docx")) {
            val wordPreview: File? = if (!activity.isWordPreviewEnabled()) {
                null
            } else {
                try {
                    val previewStep = WordPreviewStep(source, client, binding, upload, isCurrent, null, 9)
                    CoroutineLauncher.runIn(
                        DispatcherProvider.io,
                        WordPreviewBuildTask(upload, officeOriginals, previewStep, null)
                    )
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so that coroutine cancellation is not treated as a
                    // preview failure and turned into the fallback.
                    throw error
                } catch (error: Exception) {
                    // Account or desktop access problems must reach the caller instead of falling back.
                    val fatalCodes = setOf(
                        "account_changed",
                        "desktop_changed",
                        "desktop_unbound",
                        "desktop_access_denied",
                        "permission_denied",
                        "remote_access_disabled"
                    )
                    // Errors that are not a ServiceException have a null code, which is never in
                    // the set, so they are logged and the reader falls back to the external
                    // viewer.
                    if ((error as? ServiceException)?.code in fatalCodes) throw error
                    Logger2.instance.w("Word preview unavailable: %s", ThrowableFormatter.describe(error))
                    null
                }
            }
            // Built from the desktop, binding and requestId as well as isCurrent, so the Word path
            // checks more than the isCurrent checks elsewhere.
            val stillCurrent: suspend () -> Boolean =
                ReaderStillCurrentCheck(this, desktop, binding, requestId, isCurrent, null, 0)
            if (!stillCurrent()) throw ServiceException("page_closed")
            val shown = if (wordPreview == null) {
                false
            } else {
                activity.showWordPreview(
                    wordPreview, upload.file, requestId, location, stillCurrent, MaterialLocation(this, upload, 0)
                )
            }
            // Reached when the preview is disabled, failed, or showWordPreview returned false.
            if (!shown) {
                if (!stillCurrent() || !activity.isPageOpen()) throw ServiceException("page_closed")
                openExternalOfficeOriginal(upload.file, location != null)
                // Tells the web side the reader closed, for example
                // {"requestId":"r1","action":"back"}.
                if (requestId != null) {
                    activity.dispatchEvent(
                        "onOfficeReaderExit",
                        JSONObject().put("requestId", requestId).put("action", "back").toString()
                    )
                }
            }
            // fromSavedVersion means the desktop copy could not be synced, so the user is told the
            // file may be stale.
            if (upload.fromSavedVersion) {
                Toast.makeText(activity, R.string.html_remote_file_sync_failed, Toast.LENGTH_SHORT).show()
            }
            return null
        }
        // A workbook view is only asked for when a desktop source exists and the upload is a fresh
        // sync, not a saved version.
        if (StringMatcher.sameText(FileUtils.extensionOf(upload.file), "xlsx") && source != null && !upload.fromSavedVersion) {
            // Ask the desktop whether it can show the workbook itself.
            val workbook = try {
                // inspectLocalPath has 15 seconds to answer, and only an explicit workbookPreview
                // true counts as support.
                val data = gatewayProvider().call(
                    source.deviceId,
                    "mainAPI.inspectLocalPath",
                    JSONArray().put(JSONObject().put("path", source.path)),
                    15_000L,
                    binding
                ).optJSONObject("data")
                data != null && data.optBoolean("workbookPreview")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Only the exception class name is logged, and any failure means no workbook view.
                Logger2.instance.w("Desktop workbook view unavailable: %s", error.javaClass.simpleName)
                false
            }
            if (!isCurrent()) throw ServiceException("page_closed")
            officeOriginalScope(desktop, binding, requestId == null || activity.canAccessDesktop())
            if (workbook) {
                // With sheet "Q1" and range "A1:B2" the query becomes "sheet=Q1&range=A1%3AB2".
                // With no sheet there is no query, even if a range is set.
                val query = location?.sheet?.let {
                    Uri.Builder().appendQueryParameter("sheet", it)
                        .apply { location.range?.let { range -> appendQueryParameter("range", range) } }
                        .build().encodedQuery
                }
                val id = "workbook:${AudioConstants.toIdSegment(source.path)}${query?.let { "#$it" }.orEmpty()}"
                // When hosted inline, the entry is parked in pendingWorkbook and the device id is
                // returned instead of opening the panel here.
                if (inline && note != null && requestId != null) {
                    val deviceId = source.deviceId
                    embedded.ensureReady()
                    if (TextChecks.isBlank(embedded.desktopBinding)) throw ServiceException("desktop_unbound")
                    embedded.pendingWorkbook = HostEntry(requestId, deviceId, id)
                    return source.deviceId
                }
                embedded.showPanel(
                    JSONObject().put("key", "workbook").put("deviceId", source.deviceId).put("view", "note")
                        .put("id", id).put("visible", true),
                    true
                )
                // If the request went stale while the panel was opening, the panel is closed so it
                // does not stay on a dead page.
                if (!isCurrent()) {
                    embedded.closePanel("workbook")
                    throw ServiceException("page_closed")
                }
                // Records the exit action and marks the reader state so the activity shows the
                // workbook as open.
                workbookExit = WorkbookExitAction(this, requestId, 4)
                activity.readerState().workbookOpen = true
                activity.applyReaderState()
                return null
            }
        }
        // Always the presentation format, used only by the render task.
        val format = OfficeFormat.PRESENTATION
        // Only .pptx on a platform with office preview support goes through the preview.
        val supported = StringMatcher.sameText(FileUtils.extensionOf(upload.file), "pptx") &&
            PlatformSupport.isOfficePreviewSupported()
        val preview = if (!supported) {
            null
        } else {
            try {
                val hostStep = PresentationHostStep(this, null, 1)
                val exported = CoroutineLauncher.runIn(
                    DispatcherProvider.io,
                    PresentationExportTask(upload, source, binding, gatewayProvider, hostStep, null, 9)
                )
                // A null export leaves preview null, and since supported is true, the check below
                // then throws.
                if (exported == null) {
                    null
                } else {
                    val prepared = CoroutineLauncher.runIn(
                        DispatcherProvider.io,
                        PresentationRenderTask(this, format, null, 13)
                    )
                    PreviewResults.from(prepared, exported)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // The logged code is the ServiceException code when there is one, otherwise the
                // exception class name.
                val code = (error as? ServiceException)?.code ?: error.javaClass.simpleName
                Logger2.instance.w("Office preview unavailable format=%s error=%s", "pptx", code)
                null
            }
        }
        if (!isCurrent()) throw ServiceException("page_closed")
        officeOriginalScope(desktop, binding, requestId == null || activity.canAccessDesktop())
        // A supported .pptx whose preview failed never falls back to the external viewer. It fails
        // with office_original_unavailable.
        if (supported && preview == null) throw ServiceException("office_original_unavailable")
        if (preview != null) {
            activity.showPresentationPreview(
                upload.file, preview, requestId, MaterialLocation(this, upload, 1), OpenHandler(this, requestId, note), location
            )
        }
        else openExternalOfficeOriginal(upload.file, location != null)
        // For a saved version, the toast shows when a preview is displayed or when no location was
        // given. An external open with a location shows no toast.
        if (upload.fromSavedVersion && (preview != null || location == null)) {
            Toast.makeText(activity, R.string.html_remote_file_sync_failed, Toast.LENGTH_SHORT).show()
        }
        Logger2.instance.i("Office original opened from saved version: %s", upload.fromSavedVersion)
        return null
    }

}
