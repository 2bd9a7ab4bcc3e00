/*
 * Resolves each picked URI and keeps the files with a supported extension. It drops the ones
 * already saved as notes for the same target, makes a note of each of the rest on IO and reports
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
import unnamed.AndroidUtils
import unnamed.Logger2
import unnamed.StringUtils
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
            // createFileNote, awaited together.
            val uploads = ArrayList<Deferred<String?>>(entriesToUpload.size)
            for (entry in entriesToUpload) {
                val uri = entry.first
                val meta = entry.second
                uploads.add(async(Dispatchers.IO) { createFileNote(uri, meta, dispatcher, activity, viewModel, target, options) })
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

    // Moved from CaptureFileNoteTask: turns one picked file into a note (BrironexTaskCoroutine kind 2's
    // per-entry upload); any exception makes it return null.
    private suspend fun createFileNote(
        file: Uri, uploadTarget: FileInfoResolver.FileInfo, fileINote: ImagePickerHelper, activity: MainActivity, mainViewModel: MainViewModel,
        captureUploadTarget: CaptureUploadTarget, cachedFilesMap: Map<Uri, File>): String? = try {
        val uri = file.toString()
        val fileName = uploadTarget.fileName.lowercase()

        // Only the text after the last dot of the lower-cased name is tested, so "Clip.MP4" is
        // checked as "mp4".
        if (MimeTypes.mediaExtensions.contains(StringUtils.substringAfterLast(fileName, "."))) {
            // Media files are stored together with their duration
            val duration = fileINote.readDuration(activity, file)
            val formattedDuration = AndroidUtils.formatDuration(duration.toInt())
            // The cached copy is looked up by the same Uri and is null when the map has no entry
            // for it.
            mainViewModel.noteRepository.createMediaNote(
                file,
                formattedDuration,
                duration,
                uri,
                captureUploadTarget,
                cachedFile = cachedFilesMap[file],
                fileName = uploadTarget.fileName,
            )
        } else {
            // Document notes get the file name in its original case; the lower-cased copy is used
            // only for the extension test.
            mainViewModel.noteRepository.createDocumentNote(
                cachedFilesMap[file],
                file,
                uploadTarget.fileName,
                uploadTarget.displayName,
                uploadTarget.mimeType,
                uri,
                captureUploadTarget
            )
        }
    } catch (e: Exception) {
        // A failure in the duration read or in either repository call is logged here and becomes a
        // null result.
        Logger2.e(e, "Failed to create file note for: $file")
        null
    }
}
