/*
 * Keeps each note as a content file in its own directory, with a database row describing it, and
 * reads both back to build NoteItem values. The creating methods write the file first and then
 * insert the row. Titles are made unique through generateUniqueTitle. Captures are copied into the
 * note directory, and resolveInNoteDirectory keeps the copy inside that directory. Favorite times
 * are read from the favorite table, either one note at a time or in one batch for a list.
 */
package unnamed

import ai.brironex.R
import ai.brironex.data.db.dao.CollectionDao
import ai.brironex.data.db.dao.FavoriteDao
import ai.brironex.data.db.dao.InnerLinkDao
import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.db.dao.SubLinkDao
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import ai.brironex.data.sync.CaptureUploadTarget

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import java.io.File
import java.util.UUID
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 笔记仓库
 * 处理笔记创建、内容管理、收藏和集合逻辑
 */
class NoteRepository(

    val noteDao: NoteDao,
    val collectionDao: CollectionDao,
    val favoriteDao: FavoriteDao,
    val innerLinkDao: InnerLinkDao,
    val subLinkDao: SubLinkDao,
    val context: Context,
) {

    /**
     * Lazy, so the resolver is fetched only when a URI is first opened.
     */
    private val contentResolver by lazy { context.contentResolver }

    /** Renders a note card's preview (NoteItemListBuilder). */
    val lazyHelper = lazy { MarkdownRenderer(context, 0) }

    /**
     * 从文件读取笔记内容；文件不存在时返回空字符串。
     */
    suspend fun getNoteContent(noteId: String): String {
        val file = NoteFileUtils.getNoteFile(context, noteId)
        // A missing file and a read error both end as an empty string, so callers cannot tell them
        // from an empty note.
        val content = if (!file.exists()) {
            null
        } else {
            withContext(Dispatchers.IO) {
                runCatching { file.readText() }.getOrNull()
            }
        }
        return content ?: ""
    }

    // --- 写入方法 --- 

    /**
     * 创建新的集合。
     */
    suspend fun createCollection(name: String): String {
        val noteId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        // Passing no exclusion means every existing matching title counts, so a second "Ideas"
        // becomes "Ideas-1".
        val normalizedName = generateUniqueTitle(name, excludeNoteId = null)

        val noteDir = NoteFileUtils.getNoteDirectory(context, noteId)
        val filePath = "notes/$noteId"

        // 创建空内容文件
        val file = NoteFileUtils.getNoteFile(context, noteId)
        // The empty file is written before the row is inserted.
        withContext(Dispatchers.IO) {
            file.writeText("")
        }

        noteDao.insertNote(
            NoteEntity(
                noteId = noteId,
                relativePath = filePath,
                absolutePath = noteDir.absolutePath,
                noteType = NoteType.Collection.value,
                noteSource = NoteSource.Manual.value,
                title = normalizedName,
                createdDate = now,
                modifiedDate = now,
                accessDate = now,
            )
        )

        Logger.d("Created collection: $noteId with title: $normalizedName")
        return noteId
    }

    /**
     * 创建新笔记并写入其内容。
     */
    suspend fun createNote(
        title: String,
        content: String,
        tags: List<String>? = null,
        noteId: String = UUID.randomUUID().toString(),
    ): String = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val noteDir = NoteFileUtils.getNoteDirectory(context, noteId)
        // The content file is written before the row is inserted; the caller may pass noteId to
        // choose the id instead of taking a random UUID.
        NoteFileUtils.getNoteFile(context, noteId).writeText(content)

        noteDao.insertNote(
            NoteEntity(
                noteId = noteId,
                relativePath = "notes/$noteId",
                absolutePath = noteDir.absolutePath,
                noteType = NoteType.NormalNote.value,
                noteSource = NoteSource.Manual.value,
                title = title,
                restrictions = tags,
                createdDate = now,
                modifiedDate = now,
                accessDate = now,
            )
        )
        noteId
    }

    /**
     * 从 URI 导入文本内容并创建笔记。
     */
    suspend fun importUri(
        uri: Uri,
        title: String,
        fallbackContent: String,
        mimeType: String,
        noteId: String,
    ): String = withContext(Dispatchers.IO) {
        val text = if (mimeType.startsWith("text/")) {
            contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        } else {
            null
        }
        createNote(title, text ?: fallbackContent, noteId = noteId)
    }

    /**
     * 保存采集文件为笔记，并返回可立即上传的目标。
     */
    suspend fun uploadCapture(
        uri: Uri,
        fileName: String,
        createdAt: Long,
        integrationContext: String?,
        target: CaptureUploadTarget? = null,
        sourceUri: Uri = uri,
        localFile: File? = null,
    ): CaptureUploadTarget? = withContext(Dispatchers.IO) {
        val noteId = UUID.randomUUID().toString()
        val noteDir = NoteFileUtils.getNoteDirectory(context, noteId)
        // When localFile is given, nothing is copied and the path is not checked. Otherwise the
        // copy target must resolve inside noteDir; a name like "../x" throws
        // IllegalArgumentException before any file is written.
        val file = localFile ?: resolveInNoteDirectory(noteDir, fileName).also { copy ->
            noteDir.mkdirs()
            // If the resolver returns no stream, no file is written, and file.length() later reads
            // 0.
            contentResolver.openInputStream(sourceUri)?.use { input ->
                copy.outputStream().use { input.copyTo(it) }
            }
        }

        val entity = NoteEntity(
            noteId = noteId,
            relativePath = "notes/$noteId",
            absolutePath = noteDir.absolutePath,
            noteType = NoteType.File.value,
            noteSource = integrationContext ?: NoteSource.Manual.value,
            title = fileName,
            createdDate = createdAt,
            modifiedDate = createdAt,
            accessDate = createdAt,
        )
        // The row is inserted before the upload check, so the note exists even when the result is
        // null.
        noteDao.insertNote(entity)

        // 受限时返回 null，留待稍后上传
        target?.takeIf { canUpload(entity, file) }
    }

    /**
     * A shared image as a file note (MainActivity's share import): the bytes of imageUri, a JPEG
     * named .jpg when a HEIC was converted, are copied into the note's folder; captureSource, the
     * shared URI, is kept as the resource path that upload duplicate checks compare.
     */
    suspend fun uploadCapture(imageUri: Uri, title: String, capturedAt: Long, captureSource: String, originUri: Uri): String? =
        importSharedFile(imageUri, if (imageUri == originUri) title else title.substringBeforeLast('.') + ".jpg", title, NoteSource.Image, capturedAt, captureSource)

    /** A shared or opened file as a file note under its own name; its source follows the extension. */
    suspend fun importUri(
        contentUri: Uri, title: String, rawTitle: String, extension: String, captureSource: String,
        createdAt: Long = System.currentTimeMillis(),
    ): String? {
        return importSharedFile(contentUri, rawTitle, title, sourceFor(extension), createdAt, captureSource)
    }

    /**
     * A picked audio or video file (the upload sheet) as a file note for target: the cached copy
     * when there is one, else the picked uri. No reader of a stored duration exists, so it is not kept.
     */
    suspend fun createMediaNote(
        uri: Uri, formattedDuration: String, duration: Long, resourcePath: String, target: CaptureUploadTarget,
        cachedFile: File? = null, fileName: String,
    ): String? = importSharedFile(cachedFile?.let(Uri::fromFile) ?: uri, fileName, fileName,
        sourceFor(fileName.substringAfterLast('.').lowercase()), System.currentTimeMillis(), resourcePath, target)

    /**
     * A picked or captured image as an image note for target: its camera file when there is one, else the uri.
     * Its name keeps the image's own type (a picked PNG screenshot is .png, not .jpg); one of no known type stays as titled.
     */
    suspend fun createImageNote(
        uri: Uri, title: String, capturedAt: Long, resourcePath: String, target: CaptureUploadTarget?,
        imageFile: File? = null,
    ): String? {
        val name = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))?.let { title.substringBeforeLast('.') + "." + it } ?: title
        return importSharedFile(imageFile?.let(Uri::fromFile) ?: uri, name, name, NoteSource.Image, capturedAt, resourcePath, target)
    }

    /** A picked document (the upload sheet) as a file note for target, titled by its display name. */
    suspend fun createDocumentNote(
        cachedFile: File?, uri: Uri, fileName: String, displayName: String, mimeType: String?, resourcePath: String,
        target: CaptureUploadTarget,
    ): String? = importSharedFile(cachedFile?.let(Uri::fromFile) ?: uri, fileName, displayName,
        sourceFor(fileName.substringAfterLast('.').lowercase()), System.currentTimeMillis(), resourcePath, target)

    private fun sourceFor(extension: String): NoteSource {
        return when (extension) {
            in MimeTypes.SpreadsheetExtensions -> NoteSource.Excel
            in MimeTypes.WordExtensions -> NoteSource.Word
            in MimeTypes.PresentationExtensions -> NoteSource.PPT
            in MimeTypes.PdfExtensions -> NoteSource.PDF
            in MimeTypes.TextExtensions -> NoteSource.Text
            in MimeTypes.ImageExtensions -> NoteSource.Image
            in MimeTypes.AudioExtensions -> NoteSource.Audio
            in MimeTypes.VideoExtensions -> NoteSource.Video
            else -> NoteSource.Manual
        }
    }

    /** Copies uri into the new note's folder and inserts the file note; null when the uri gives no stream. */
    private suspend fun importSharedFile(
        uri: Uri, fileName: String, title: String, source: NoteSource, createdAt: Long, captureSource: String, target: CaptureUploadTarget? = null,
    ): String? =
        withContext(Dispatchers.IO) {
            val noteId = UUID.randomUUID().toString()
            val noteDir = NoteFileUtils.getNoteDirectory(context, noteId)
            val file = resolveInNoteDirectory(noteDir, fileName)
            noteDir.mkdirs()
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                ?: return@withContext null
            noteDao.insertNote(
                NoteEntity(
                    noteId = noteId, relativePath = "notes/$noteId", absolutePath = file.absolutePath,
                    noteType = NoteType.File.value, noteSource = source.value, title = title,
                    createdDate = createdAt, modifiedDate = createdAt, accessDate = createdAt, resourcePath = captureSource,
                    captureAccount = target?.account, targetDesktopDeviceId = target?.desktopId, targetFolderId = target?.folderId,
                )
            )
            noteId
        }

    /**
     * 写入笔记内容并更新修改时间。
     */
    suspend fun saveNoteContent(
        noteId: String,
        content: String,
    ) {
        val file = NoteFileUtils.getNoteFile(context, noteId)
        withContext(Dispatchers.IO) {
            file.writeText(content)
        }

        // 更新上次打开时间作为修改戳记
        val now = System.currentTimeMillis()
        noteDao.updateLastOpened(noteId, now)
    }

    suspend fun getVoiceMemoItem(memoId: String): NoteItem? {
        val entity = noteDao.getNoteById(memoId)
        // A note with no config, or with another recording mode, yields null just like a missing
        // note.
        if (entity == null || entity.config?.recordingMode != RecordingMode.VOICE_MEMO) return null
        return buildNoteItem(entity)
    }

    suspend fun getNoteItemById(noteId: String): NoteItem? {
        // Unlike toNoteItem, this path reads the content file and a single favorite row.
        val entity = noteDao.getNoteById(noteId) ?: return null
        return buildNoteItem(entity)
    }

    suspend fun noteExists(noteId: String): Boolean = noteDao.getNoteById(noteId) != null

    // The names the editor, main screen and sync code call for the members above; the editor's
    // save stores the title as given, as createNote does, where a manual rename makes it unique.
    val dao: NoteDao get() = noteDao
    suspend fun exists(noteId: String): Boolean = noteExists(noteId)
    suspend fun findNote(noteId: String): NoteItem? = getNoteItemById(noteId)
    suspend fun findByCaptureId(captureId: String): NoteItem? = getNoteItemById(captureId)
    suspend fun findRecordingNote(recordingId: String): NoteItem? = getNoteItemById(recordingId)
    suspend fun updateTitle(noteId: String, title: String) = noteDao.renameNote(noteId, title)
    suspend fun updateContent(noteId: String, content: String) = saveNoteContent(noteId, content)
    suspend fun getFavoriteTimes(noteIds: List<String>): Map<String, Long> = getFavoriteTimestamps(noteIds)

    // The note queries of the editor page's bridge (getNotes, getCollections, getInlinks,
    // getAddedCollections).
    /** One page of notes whose title contains [keyword] (any title when null), of [types] (any type when null). */
    suspend fun searchNotes(keyword: String?, types: List<String>?, page: Int, pageSize: Int): List<NoteItem> =
        toNoteItems(noteDao.searchNotesOfTypes(keyword, types.orEmpty(), (page.coerceAtLeast(1) - 1) * pageSize, pageSize))

    /** The notes that link to [noteId], newest link first (the first commit's query of innerlinks by linkId). */
    suspend fun getInlinks(noteId: String): List<NoteItem> =
        toNoteItems(innerLinkDao.getAllInnerLinks().filter { it.linkId == noteId }.mapNotNull { noteDao.getNoteById(it.noteId) })

    /** The collections (collection notes) that hold [noteId]. */
    suspend fun getAddedCollections(noteId: String): List<NoteItem> =
        toNoteItems(collectionDao.getAllCollections().filter { it.noteId == noteId }.mapNotNull { noteDao.getNoteById(it.collectionId) })

    /**
     * 用户手动重命名笔记
     */
    suspend fun renameNote(noteId: String, newTitle: String) {
        // The note's own current title is excluded, so renaming a note to its present title leaves
        // it unchanged.
        val uniqueTitle = generateUniqueTitle(newTitle, excludeNoteId = noteId)
        noteDao.renameNote(noteId, uniqueTitle)
        val now = System.currentTimeMillis()
        noteDao.updateLastOpened(noteId, now)
    }
    
    /**
     * 切换笔记的收藏状态。
     */
    suspend fun setProcessed(noteId: String, processed: Boolean) = noteDao.setProcessed(noteId, processed)

    suspend fun setFlag(noteId: String, favorite: Boolean) {
        noteDao.setFavorite(noteId, favorite)
        val now = System.currentTimeMillis()
        noteDao.updateLastOpened(noteId, now)
    }

    // --- 助手 --- 

    /**
     * 获取默认标题以回退
     */
    fun getDefaultTitle(): String = context.getString(R.string.note_details_untitled)

    /**
     * 生成唯一标题：标题已被占用时追加最小可用的 "-N" 后缀。
     * excludeNoteId 对应笔记的当前标题不计为占用。
     */
    suspend fun generateUniqueTitle(
        baseName: String,
        excludeNoteId: String?,
    ): String {
        val existingTitles =
            noteDao.getAllCollectionTitles(baseName)
                .filterNotNull()
                .filter { it == baseName || it.matches(Regex("^${Pattern.quote(baseName)}-\\d+$")) }
                .toMutableSet()

        if (excludeNoteId != null) {
            noteDao.getNoteById(excludeNoteId)?.title?.let { excludeTitle ->
                existingTitles.remove(excludeTitle)
            }
        }
        if (!existingTitles.contains(baseName)) return baseName

        // The bare title takes slot 0. For example, {"Notes", "Notes-1", "Notes-3"} gives {0, 1,
        // 3}, so the loop below returns "Notes-2". "Notes-01" also parses as 1.
        val usedNumbers = existingTitles.mapNotNull { name ->
            when {
                name == baseName -> 0
                else -> name.removePrefix("$baseName-").toIntOrNull()
            }
        }.toSet()

        var nextNumber = 1
        while (nextNumber in usedNumbers) nextNumber++

        return "$baseName-$nextNumber"
    }

    /**
     * 在笔记目录内解析文件名，解析结果必须位于该目录之下。
     */
    private fun resolveInNoteDirectory(noteDir: File, fileName: String): File {
        val basePath = noteDir.canonicalPath
        val resolved = File(noteDir, fileName).canonicalFile
        // The added separator makes noteDir itself fail the check, as with an empty name or ".",
        // along with sibling paths such as "abc2" beside "abc".
        require(resolved.path.startsWith(basePath + File.separator)) {
            "File name resolves outside the note directory: $fileName"
        }
        return resolved
    }

    /**
     * 上传受设置限制时返回 false：尚未同步且文件不超过大小上限。
     */
    private fun canUpload(entity: NoteEntity, file: File): Boolean {
        // A context that is not ActivityContext has no settings, so the method returns true.
        val settings = (context as? ActivityContext)?.appSettings
        // It returns false only when all three hold: cellular upload not allowed, syncDate at or below
        // 0, and length no more than 64 MiB (67,108,864 bytes).
        if (settings != null && !settings.allowCellularUpload &&
            entity.syncDate <= 0L &&
            file.length() <= MULTIPART_SIZE_LIMIT_BYTES) {
            return false
        }

        return true
    }

    /**
     * 未提供收藏时间时，从收藏表查询。
     */
    suspend fun toNoteItem(entity: NoteEntity, favoritedAt: Long?): NoteItem {
        val favoriteTime = favoritedAt ?: favoriteDao.getFavoriteByNoteId(entity.noteId)?.createdAt ?: 0L
        // Content is passed as an empty string, so list items built here carry no note text.
        return NoteItem.fromEntity(entity, "", null, 0L, favoriteTime, getDefaultTitle())
    }

    suspend fun buildNoteItem(entity: NoteEntity): NoteItem {
        val content = getNoteContent(entity.noteId)
        val favorite = favoriteDao.getFavoriteByNoteId(entity.noteId)

        return NoteItem.fromEntity(
            entity, content,
            favoriteAt = favorite?.createdAt ?: 0L,
            fallbackTitle = getDefaultTitle()
        )
    }

    suspend fun getFavoriteTimestamps(noteIds: List<String>): Map<String, Long> =
        if (noteIds.isEmpty()) emptyMap() else
            favoriteDao.getAllFavorites().filter { it.noteId in noteIds }
                .associate { it.noteId to it.createdAt }

    /**
     * 将实体列表转换为笔记项，使用单个批量收藏查询，避免 N+1 查询。
     */
    suspend fun toNoteItems(
        entities: List<NoteEntity>,
    ): List<NoteItem> {
        if (entities.isEmpty()) return emptyList()
        // One call covers all ids. Missing entries become 0L, never null, so toNoteItem makes no
        // further favorite lookup.
        val favoriteTimestamps = getFavoriteTimestamps(entities.map { it.noteId })
        return entities.map { entity ->
            toNoteItem(entity, favoriteTimestamps[entity.noteId] ?: 0L)
        }
    }

    /**
     * Points a meeting recording note whose file is a WAV at the m4a made from it: the m4a is
     * copied beside the WAV as <noteId>.m4a, the note row is rewritten with the new paths, and only
     * then is the WAV deleted, so the note never names a missing file. False, with nothing changed,
     * for a missing note, another source, a note that no longer names a WAV, or a missing m4a.
     */
    suspend fun replaceRecordingWavWithM4a(noteId: String, m4a: File): Boolean = withContext(Dispatchers.IO) {
        val entity = noteDao.getNoteById(noteId)
        val wav = entity?.let { File(it.absolutePath) }
        if (entity == null || entity.noteSource != NoteSource.MeetingRecording.value ||
            !wav!!.extension.equals("wav", ignoreCase = true) || !m4a.isFile
        ) {
            return@withContext false
        }
        val target = File(wav.parentFile, "$noteId.m4a")
        if (m4a.absolutePath != target.absolutePath) m4a.copyTo(target, overwrite = true)
        noteDao.insertNote(
            entity.copy(
                relativePath = entity.relativePath.removeSuffix(wav.name) + target.name,
                absolutePath = target.absolutePath,
            )
        )
        wav.delete()
        true
    }

    companion object {
        // 匹配 Markdown 中内联 data 图像的正则表达式
        @JvmField val INLINE_IMAGE_PATTERN = Regex("!\\[[^]]*]\\(data\\\\?:image/[^)]+\\)")

        private const val MULTIPART_SIZE_LIMIT_BYTES = 64L * 1024L * 1024L
    }
}

suspend fun NoteRepository.clearAllData() {
    // Files go first, while noteDao still lists the ids; note rows are deleted last.
    for (noteId in noteDao.getAllNoteIds()) {
        withContext(Dispatchers.IO) {
            deleteNoteFiles(context, noteId)
        }
    }
    collectionDao.deleteAll()
    favoriteDao.deleteAll()
    innerLinkDao.deleteAll()
    subLinkDao.deleteAll()
    noteDao.deleteAll()
}

/** A note's folder (its text, media and attachments) goes with it. */
fun deleteNoteFiles(context: Context, noteId: String) = NoteFileUtils.getNoteDirectory(context, noteId).deleteRecursively()
