/*
 * Uploads picked images through uploadCaptures and reports the upload count and the
 * titles of existing notes through callback. Unless skipAll is set, it first removes URIs that
 * already back a note. A null target disables the target check, so notes from any target count as
 * duplicates. skipAll is also passed on as skipDuplicateCheck.
 */
package ai.brironex.ui.main

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.sync.CaptureUploadTarget
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.coroutineScope
import java.io.File
import unnamed.ImagePickerHelper
import unnamed.uploadCaptures

internal class ImageUploadJob(
    private val skipAll: Boolean,
    private val uris: List<Uri>,
    private val viewModel: MainViewModel,
    private val callback: (MainViewModel.ImageUploadResult) -> Unit,
    private val target: CaptureUploadTarget?,
    private val dispatcher: ImagePickerHelper,
    private val context: Context,
    private val selectedUris: Map<Uri, Uri>,
    private val options: Map<Uri, File>,
    ) {
    /**
     * 执行上传并汇总结果。
     */
    suspend operator fun invoke() {
        val urisToUpload: List<Uri>
        val duplicateFileNames: List<String>
        // With skipAll, repeated URIs in the input are passed on as given, and no note lookup is
        // made.
        if (skipAll) {
            // 不查重
            urisToUpload = uris
            duplicateFileNames = emptyList()
        } else {
            // 上传前按源 URI 去重,同一 URI 只保留一条。
            val uniqueUris = uris.associateWith { it.toString() }
            // The map is keyed by Uri, so a repeated URI collapses to one entry in first-seen
            // order; the values are the strings compared with resourcePath.
            val uniqueUriStrings = uniqueUris.values.toList()
            // 已存在的同源笔记;未指定上传目标时不按目标筛选。
            val existingNotes = viewModel.noteRepository.dao.findByResourcePaths(uniqueUriStrings)
                .filter { target == null || target.matches(it) }
            val filesWithExistingUri = existingNotes.map(NoteEntity::resourcePath).toSet()
            duplicateFileNames = existingNotes.mapNotNull(NoteEntity::title)
            // 过滤掉已存在的
            urisToUpload = uniqueUris
                .filterValues { it !in filesWithExistingUri }
                .keys
                .toList()
        }

        // coroutineScope returns only after every upload in the scope completes; null results are
        // not counted as uploaded.
        val results = coroutineScope {
            uploadCaptures(
                scope = this,
                uris = urisToUpload,
                imageStats = dispatcher,
                context = context,
                isEnabled = skipAll,
                results = selectedUris,
                overrideTitles = options,
                viewModel = viewModel,
                target = target,
            )
        }
        // 收集成功上传的结果
        val successResults = results.filterNotNull()
        val uploadedCount = successResults.size

        callback(MainViewModel.ImageUploadResult(
            successCount = uploadedCount,
            duplicateNames = duplicateFileNames,
        ))
    }
}
