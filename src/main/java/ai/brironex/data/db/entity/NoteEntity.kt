/*
 * Holds one note's record as an immutable value: its id and paths, descriptive text fields,
 * timestamps, sync-tracking markers, state flags, desktop capture routing and an optional
 * NoteConfig. Most fields default so a caller need only supply the relative path, absolute path
 * and note type.
 */
package ai.brironex.data.db.entity

import java.util.UUID

/**
 * Defaults are evaluated at each construction, so every new instance gets a fresh UUID and three
 * separately read clock values that may differ by a millisecond; copy() keeps the existing noteId
 * and dates unless they are passed again.
 */
data class NoteEntity(
    val noteId: String = UUID.randomUUID().toString(),
    val relativePath: String,
    /** 完整路径 */
    val absolutePath: String,
    val noteType: String,
    val noteSource: String = "Manual",
    val title: String? = null,
    val parsedTitle: String? = null,
    val topic: String? = null,
    val keywords: String? = null,
    val author: String? = null,
    val summary: String? = null,
    // ── 时间戳字段 ─────────────────────────────
    val createdDate: Long = System.currentTimeMillis(),
    val modifiedDate: Long = System.currentTimeMillis(),
    val accessDate: Long = System.currentTimeMillis(),
    // ── 同步追踪 ─────────────────────────
    /** 上次同步时间 */
    val syncDate: Long = 0L,
    /** 同步失败时记录的 coreVersion */
    val syncFailedCoreVersion: Long = 0L,
    /** 同步失败时的 modifiedDate */
    val syncBlockedModifiedDate: Long = 0L,
    // ── 状态标记 ─────────────────────────────────────────────────
    val processed: Boolean = true,
    /** 资源ID */
    val resourceId: Int? = null,
    /** 收藏目标ID */
    val favoriteId: String? = null,
    /** Pinned 目标ID */
    val pinnedId: String? = null,
    /** 资源路径 */
    val resourcePath: String? = null,
    val restrictions: List<String>? = null,
    val language: String? = null,
    // ── Desktop 采集 ──
    /** 采集账号标识 */
    val captureAccount: String? = null,
    /** 目标 Desktop 设备 id */
    val targetDesktopDeviceId: String? = null,
    /** 目标 Desktop 收藏夹 id */
    val targetFolderId: String? = null,
    /** Desktop 投递状态 */
    val captureDelivery: String? = null,
    /** 采集上传来源 */
    val captureUploadOrigin: String? = null,
    /** 扩展配置 */
    val config: NoteConfig? = null
)
