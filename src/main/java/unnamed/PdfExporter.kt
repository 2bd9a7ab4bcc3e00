/*
 * Exports a drawing as a PDF into a fresh folder under workDir. The call checks that activeId
 * still matches the workspace id and that availability allows export. It then copies the session
 * file into the folder and runs the conversion. Finally it opens the note editor host with that
 * file, the conversion callback and a page-saving callback. Any failure deletes the folder and
 * rethrows.
 */
package unnamed

import java.io.File
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KFunction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class PdfExporter(
  private val workDir: File,
  @Suppress("UNUSED_PARAMETER") service: () -> String,
  private val availability: () -> Boolean,
  private val renderConfig: suspend (String, String) -> Boolean,
  private val renderer: KFunction<Boolean>,
) {
  suspend fun exportPdf(
    activeId: String,
    session: File?,
    name: String,
    expectedFp: String,
    password: String?,
    pageCount: Int?,
  ) {
    if (SecureStorage.getWorkspaceId() != activeId) throw ServiceException("desktop_changed")
    // The extension check ignores case, so "Plan.PDF" passes.
    if (!availability.invoke() || !name.endsWith(".pdf", true)) {
      throw ServiceException("pdf_unavailable")
    }
    // A random UUID folder per call keeps concurrent exports from sharing files.
    val out = File(workDir, UUID.randomUUID().toString())
    val outputFile = File(out, name)
    try {
      withContext(Dispatchers.IO) {
        out.mkdirs()
        // A null session copies nothing, which leaves outputFile absent.
        session?.copyTo(outputFile, overwrite = true)
      }
      // The same lambda runs once here and is then passed to showNoteEditor, so the host can call
      // the conversion again.
      val convert: suspend () -> Boolean = {
        renderConfig(activeId, expectedFp)
      }
      if (!convert() || !availability.invoke()) {
        throw ServiceException("pdf_unavailable")
      }
      // Stops before opening the editor if the coroutine was cancelled during conversion.
      coroutineContext.ensureActive()
      // A receiver of another type throws ClassCastException, which the catch below also handles.
      val host = (renderer as CallableReference).boundReceiver as NoteEditorHost
      val opened = host.presentKnowledgePdf(
        outputFile,
        out,
        password,
        pageCount,
        convert,
        { host.saveDrawingPage(expectedFp, it) },
        null,
        null,
      )
      if (!opened) {
        throw ServiceException("pdf_unavailable")
      }
    } catch (err: Throwable) {
      // Remove the temporary export folder even when the coroutine was cancelled.
      withContext(NonCancellable + Dispatchers.IO) { out.deleteRecursively() }
      throw err
    }
  }
}
