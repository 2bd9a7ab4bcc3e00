/*
 * Resolves each picked URI and keeps the files with a supported extension. It drops the ones
 * already saved as notes for the same target, hands the rest to CaptureFileNoteTask and reports
 * counts through callback. A file counts as a duplicate when its URI string equals a note's
 * resourcePath. The callback fires once, after every upload has finished.
 */
package ai.brironex.ui.main

import ai.brironex.MainActivity
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.sync.CaptureUploadTarget
import android.net.Uri
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import unnamed.CaptureFileNoteTask
import unnamed.FileInfoResolver
import unnamed.ImagePickerHelper
import unnamed.MimeTypes

internal class FileUploadJob(
    private val uris: List<Uri>,
    private val viewModel: MainViewModel,
    private val callback: (MainViewModel.FileUploadResult) -> Unit,
    private val resolver: FileInfoResolver,
    private val activity: MainActivity,
    private val target: CaptureUploadTarget,
    private val dispatcher: ImagePickerHelper,
    private val options: Map<Uri, File>,
    ) {
    /**
     * 执行上传并汇总结果。
     */
    suspend operator fun invoke() {
        // URIs for which the resolver returns null are dropped here and are counted neither as
        // skipped nor as uploaded.
        val allEntries = uris.mapNotNull { uri ->
            val info = resolver.resolve(activity, uri) ?: return@mapNotNull null
            // Takes the lowercased text after the last dot, so "Scan.PDF" gives "pdf"; a name with
            // no dot, such as "notes", yields the whole name.
            val fullExt = info.fileName.lowercase(Locale.ROOT).substringAfterLast(".")
            Triple(uri, info, fullExt in MimeTypes.allExtensions)
        }
        val skipped = allEntries.count { !it.third }
        val entries = allEntries.filter { it.third }
        // 上传前按源 URI 去重,同一 URI 只保留一条。
        val uniqueEntries = entries
            .associateBy { it.first.toString() }
        // associateBy keeps the last entry for a repeated URI string, and these keys are every
        // candidate path, not only the duplicated ones.
        val duplicateUris = uniqueEntries.keys.toList()
        // 已存在的同源笔记,只保留属于当前上传目标的。
        val duplicateNotes = viewModel.noteRepository.dao.findByResourcePaths(duplicateUris)
            .filter { target.matches(it) }
        val filesWithExistingUri = duplicateNotes
            .map(NoteEntity::resourcePath)
            .toSet()
        // Matching notes whose title is null are left out of the reported names.
        val duplicateFileNames = duplicateNotes.mapNotNull(NoteEntity::title)
        val entriesToUpload = uniqueEntries
            .filterKeys { it !in filesWithExistingUri }
            .values
            .toList()

        // coroutineScope returns only after every upload started in this scope completes, so
        // results is complete when it is read.
        val results = coroutineScope {
            // BrironexTaskCoroutine kind 2: one IO job per entry, each creating its note through
            // CaptureFileNoteTask, awaited together.
            val uploads = ArrayList<Deferred<String?>>(entriesToUpload.size)
            for (entry in entriesToUpload) {
                val uri = entry.first
                val meta = entry.second
                uploads.add(async(Dispatchers.IO) { CaptureFileNoteTask().createFileNote(uri, meta, dispatcher, activity, viewModel, target, options) })
            }
            uploads.awaitAll()
        }
        // 收集成功上传的结果
        val successResults = results.filterNotNull()
        val uploadedCount = successResults.size

        callback(MainViewModel.FileUploadResult(
            successCount = uploadedCount,
            duplicateNames = duplicateFileNames,
            unsupportedCount = skipped,
        ))
    }
}
