/*
 * Builds a suspend block that, unless useAll is set, removes URIs already stored as note resource
 * paths, uploads the remainder, and passes the success count plus those notes' titles to onResult.
 */
package ai.brironex.ui.main

import ai.brironex.data.db.entity.NoteEntity
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import unnamed.UploadImagesBlock
import unnamed.UploadRepository

/**
 * 图片上传协程体：
 * 未指定 useAll 时，先按资源路径查询已存在的笔记，过滤掉已上传的 URI；
 * 随后上传剩余图片，并回调上传成功的数量与已存在笔记的标题。
 */
internal fun imageUploadBlock(
    useAll: Boolean,
    uris: List<Uri>,
    viewModel: MainViewModel,
    onResult: (MainViewModel.ImageUploadResult) -> Unit,
    repository: UploadRepository,
    context: Context,
): suspend CoroutineScope.() -> Unit = {
    val filteredUris: List<Uri>
    val titles: List<String>

    if (useAll) {
        // With useAll, every URI is uploaded and no titles are reported.
        filteredUris = uris
        titles = emptyList()
    } else {
        // 过滤已上传的 URI
        val origToUrl = uris.associateWith { it.toString() }

        // Notes are looked up by each URI's toString value, so a match needs the stored path in
        // exactly that form.
        val existingNotes: List<NoteEntity> = viewModel.noteRepository.noteDao.findByResourcePaths(
            origToUrl.values.toList(),
        )

        val resourcePaths = existingNotes.map { it.resourcePath }.toSet()
        // Null titles are dropped.
        titles = existingNotes.mapNotNull { it.title }

        // Keeps input order, and equal URIs appear once; for uris [a, b] where only b's string is
        // stored, just a is uploaded.
        filteredUris = origToUrl.filterValues { it !in resourcePaths }.keys.toList()
    }

    // 上传剩余图片，结果中的非空项表示上传成功
    @Suppress("UNCHECKED_CAST")
    val uploaded = coroutineScope(
        UploadImagesBlock(filteredUris, repository, context, useAll, viewModel, null)
            as suspend CoroutineScope.() -> List<String?>
    )
    onResult(MainViewModel.ImageUploadResult(uploaded.count { it != null }, titles))
}
