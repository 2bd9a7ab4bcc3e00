/*
 * Holds the display model of a note, built from a NoteEntity by fromEntity, plus derived flags
 * that classify it by its NoteType and NoteSource pair. fromEntity turns stored strings into
 * enums, derives sync status and desktop capture delivery from timestamps, and picks the title
 * from title, then parsedTitle, then a caller-supplied fallback. Content, preview, audio duration
 * and favorite time are not read from the entity and must be supplied by the caller, defaulting to
 * empty or zero. listSyncStatus then combines the stored status with meeting highlight delivery
 * and a queued flag that the caller knows.
 */
package ai.brironex.data.model

import ai.brironex.data.db.entity.NoteEntity

import android.text.Spanned

import unnamed.NoteContent
import unnamed.RecordingMode
import unnamed.Request2

/**
 * 笔记模型，由 NoteEntity 转换而来
 */
data class NoteItem(
    val noteId: String,
    val processed: Boolean,
    val localPath: String,
    val category: NoteType,
    val source: NoteSource,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
    val accessAt: Long,
    val summary: String,
    val isFavorited: Boolean,
    val favoriteAt: Long,
    val content: String,
    val isPinned: Boolean,
    /** 同步状态: 由 syncFailedCoreVersion + syncDate 推导 */
    val syncStatus: SyncStatus,
    /** 访问限制，如 "sync" */
    val restrictions: List<String> = emptyList(),
    /** 预渲染的预览内容 */
    val renderedPreview: Spanned? = null,
    /** 录音笔记: 音频时长，默认 0 */
    val audioDuration: Long = 0L,
    /** 录音笔记: 录音识别结果 */
    val recordingResult: Request2? = null,
    /** 录音笔记: 桌面端处理状态 */
    val desktopProcessing: String? = null,
    /** 录音笔记: 桌面端 Capture 传输状态 (Note.captureDelivery) — null=不适用 */
    val captureDeliveryStatus: String? = null,
    /** 录音笔记: 录音模式 (Note.config.recordingMode) */
    val recordingMode: RecordingMode? = null,
    /** 会议高亮提取状态 (Note.config.meetingHighlightsDelivery) */
    val meetingHighlightsDelivery: NoteContent? = null,
    /** 目标桌面 deviceId (Note.targetDesktopDeviceId) */
    val targetDesktopDeviceId: String? = null
) {
    /** 显示标题 — 优先使用录音识别结果中非空白的标题 */
    val displayTitle: String
        get() = recordingResult?.takeIf { it.isSuccess }?.title?.ifBlank { null } ?: title

    /**
     * A Meeting note from any other source is not treated as a recording, and neither is a
     * MeetingRecording source under another type.
     */
    val isRecordingNote: Boolean
        get() = category == NoteType.Meeting && source == NoteSource.MeetingRecording

    /** 音频文件笔记 (Note.type=File, noteSource=Audio) */
    val isAudioFile: Boolean
        get() = category == NoteType.File && source == NoteSource.Audio

    /** 任意音频笔记（录音或音频文件） */
    val isAnyAudio: Boolean
        get() = isRecordingNote || isAudioFile

    /** PDF 文件笔记 */
    val isPdfFile: Boolean
        get() = category == NoteType.File && source == NoteSource.PDF

    /** Word/PPT 文档 */
    val isOtherDocumentFile: Boolean
        get() = category == NoteType.File &&
                (source == NoteSource.Word || source == NoteSource.PPT)

    /**
     * Only plain text files; Code notes are not included.
     */
    val isTextFile: Boolean
        get() = category == NoteType.File && source == NoteSource.Text

    val isImageNote: Boolean
        get() = category == NoteType.File && source == NoteSource.Image

    val isVideoFile: Boolean
        get() = category == NoteType.File && source == NoteSource.Video

    /**
     * Unlike isOtherDocumentFile, this includes PDF and Text, while Excel, Image and Video stay
     * excluded.
     */
    val isDocumentFile: Boolean
        get() = category == NoteType.File && source in setOf(
            NoteSource.PDF, NoteSource.Word, NoteSource.PPT, NoteSource.Text,
        )

    /**
     * Exact, case-sensitive match against the list filled from entity.restrictions.
     */
    fun hasRestriction(restriction: String): Boolean = restrictions.contains(restriction)

    /** 列表显示用的同步状态：优先会议高亮提取状态，其次 sync 限制、排队状态 */
    fun listSyncStatus(queued: Boolean): SyncStatus? {
        // Highlight delivery overrides everything else, so Delivered shows Synced even when the
        // note has a sync restriction or is queued.
        return when (meetingHighlightsDelivery) {
            NoteContent.Pending -> SyncStatus.Syncing
            NoteContent.Delivered -> SyncStatus.Synced
            NoteContent.Failed -> SyncStatus.Failed
            null -> {
                // A null result means no sync indicator; for example, restrictions ["sync"] with
                // queued = true still gives null.
                if (hasRestriction("sync")) {
                    null
                } else if (queued) {
                    // Queued beats the stored status, so a Failed or NotSync note waiting in the
                    // queue shows Syncing.
                    SyncStatus.Syncing
                } else {
                    // Falls back to the status fromEntity derived, where Failed outranks Synced
                    // when both timestamps are set.
                    syncStatus
                }
            }
        }
    }

    companion object {
        /**
         * Builds one NoteItem per entity without touching storage; fallbackTitle is required
         * because both title columns may be null.
         */
        fun fromEntity(
            entity: NoteEntity,
            content: String = "",
            renderedPreview: Spanned? = null,
            audioDuration: Long = 0L,
            favoriteAt: Long = 0L,
            fallbackTitle: String
        ): NoteItem {
            // 状态分流: syncFailedCoreVersion → Failed; syncDate → Synced; else NotSync
            val status =
                if (entity.syncFailedCoreVersion > 0L) SyncStatus.Failed
                else if (entity.syncDate > 0L) SyncStatus.Synced
                else SyncStatus.NotSync
            // A null column becomes an empty list, so hasRestriction needs no null check.
            val restrictions = entity.restrictions ?: emptyList()
            // 目标桌面非空且已同步（syncDate > 0 且 >= modifiedDate）时取 captureDelivery，
            // 缺省为 awaiting_desktop；否则不适用
            val captureDelivery =
                if (entity.targetDesktopDeviceId != null && entity.syncDate > 0L && entity.syncDate >= entity.modifiedDate)
                    // For example, with a target device set, syncDate 2000, modifiedDate 1500 and
                    // no captureDelivery, the result is awaiting_desktop; with modifiedDate 2500
                    // the note has edits newer than the last sync and gets null.
                    entity.captureDelivery ?: "awaiting_desktop"
                else null
            // Favorite and pinned flags come only from whether their ids are present, while
            // favoriteAt must come from the caller because the entity supplies no time for it
            // here.
            return NoteItem(
                noteId = entity.noteId,
                processed = entity.processed,
                localPath = entity.absolutePath,
                category = NoteType.fromValue(entity.noteType),
                source = NoteSource.fromValue(entity.noteSource),
                title = entity.title ?: entity.parsedTitle ?: fallbackTitle,
                createdAt = entity.createdDate,
                updatedAt = entity.modifiedDate,
                accessAt = entity.accessDate,
                summary = entity.summary ?: "",
                isFavorited = entity.favoriteId != null,
                favoriteAt = favoriteAt,
                content = content,
                isPinned = entity.pinnedId != null,
                syncStatus = status,
                restrictions = restrictions,
                renderedPreview = renderedPreview,
                audioDuration = audioDuration,
                captureDeliveryStatus = captureDelivery,
                recordingMode = entity.config?.recordingMode,
                // 会议高亮提取状态
                meetingHighlightsDelivery = entity.config?.meetingHighlightsDelivery,
                // 目标桌面 deviceId
                targetDesktopDeviceId = entity.targetDesktopDeviceId,
            )
        }
    }
}
