/*
 * Converts pending recorded WAV sessions into exported audio in the background, one session at a
 * time. A scan lists recoverable sessions and takes each session's lock. It asks the note
 * repository whether a WAV is still referenced, then exports and swaps the note's attachment. Only
 * after that does it mark the manifest completed and delete the session and its exported files.
 * Failed or non-replacing exports reset the pending chunks so the WAV survives for a retry.
 */
package unnamed

import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * WAV 后台优化器。
 * 先更新笔记附件引用，再删除 WAV manifest/chunks，保证崩溃后不会指向缺失文件。
 */
class WavOptimizer(
    private val sessions: RecordingSessionManager,
    private val attachments: RecordingExporter,
    noteRepository: NoteRepository,
    private val locks: SessionLockManager
) {

    /**
     * 笔记仓库，用于在替换 WAV 前核对附件引用。
     */
    private val pendingWavLookup: suspend (String) -> File? = { loadMeetingWavFile(noteRepository, it) }
    /**
     * A true result with no pending file means the note references a WAV that is missing or
     * invalid, so the session is skipped rather than cleaned up; false or null allows cleanup.
     */
    private val noteWavLookup: suspend (String) -> Boolean? = { isMeetingWavFile(noteRepository, it) }
    /**
     * Returns whether the note's attachment was switched to the given file; the WAV is deleted
     * only after this returns true.
     */
    private val replaceWavWithM4a: suspend (String, File) -> Boolean =
        noteRepository::replaceRecordingWavWithM4a

    /**
     * 全局互斥：同一时间只运行一次 WAV 优化扫描。
     */
    companion object {
        /**
         * A kotlinx Mutex is not reentrant, so calling optimizePendingWavs from inside a running
         * scan would suspend forever.
         */
        private val idleWaiter = Mutex()
    }

    /**
     * 逐个会话将待优化的 WAV 替换为 M4A，返回尝试次数与成功次数。
     */
    suspend fun optimizePendingWavs(): OptimizeResult {
        // Concurrent scans queue behind one another, and the OptimizeResult built at the end of
        // the lambda becomes the return value.
        return idleWaiter.withLock {
        var attempted = 0
        var succeeded = 0
        for (session in sessions.getRecoverableSessions()) {
            // The flag is checked before each session, so disabling it stops the scan between
            // sessions without interrupting one already in progress.
            if (FeatureFlags.wavOptimizationDisabled.get()) {
                break
            }
            // hold the session lock for the whole optimization; it is released in finally
            val acquiredLock = locks.acquire(session.sessionId, "wav-optimization")
            if (acquiredLock == null) {
                // 会话已被占用，下次扫描再处理
                continue
            }
            try {
                val pendingWav = pendingWavLookup(session.sessionId)
                if (pendingWav == null) {
                    if (noteWavLookup(session.sessionId) == true) {
                        AppLogger.logger.w(
                            "跳过 WAV 后台优化：笔记仍指向 WAV，但附件不存在或无效，sessionId=${session.sessionId}"
                        )
                        continue
                    }
                    // The note no longer references the WAV, so the session is finished without
                    // exporting and does not count as an attempt.
                    val manifest = sessions.getManifestInProgress(session.sessionId)
                    if (manifest != null) {
                        sessions.updateState(manifest, CompletionStatus.COMPLETED)
                    }
                    sessions.deleteSession(session.sessionId)
                    attachments.deleteCompletedFiles(session.sessionId)
                    AppLogger.logger.i("WAV 后台优化已幂等收尾：笔记不再指向 WAV, sessionId=${session.sessionId}")
                    continue
                }
                // attempted counts every session that reaches export, whether or not a replacement
                // follows.
                attempted += 1
                val exportedAudio = attachments.exportSession(session, TimeBudget(2))
                // 仅替换真正转码为内嵌附件的结果，避免把 WAV 分片误删。
                val safeAudio = exportedAudio ?: null
                var replaced = false
                // A null export, or one whose extension is still wav, is not treated as converted;
                // for example, a file named take.WAV fails this case-insensitive check, so
                // replaced stays false and the WAV is kept.
                if (safeAudio != null && !FileUtils.getExtension(safeAudio.file).equals("wav", ignoreCase = true)) {
                    replaced = replaceWavWithM4a(session.sessionId, safeAudio.file)
                    if (replaced) {
                        // Mark the manifest COMPLETED before cleaning up the WAV files.
                        val manifest = sessions.getManifestInProgress(session.sessionId)
                        if (manifest != null) {
                            sessions.updateState(manifest, CompletionStatus.COMPLETED)
                        }
                        sessions.deleteSession(session.sessionId)
                        attachments.deleteCompletedFiles(session.sessionId)
                        succeeded += 1
                        AppLogger.logger.i("录音 WAV 已后台原子替换为 M4A, sessionId=${session.sessionId}")
                    }
                }
                // Reached both when the export was unusable and when the repository refused the
                // swap.
                if (!replaced) {
                    // Reset pending chunks so the WAV is kept for a later retry.
                    sessions.resetPendingChunks(session.sessionId)
                    attachments.deleteCompletedFiles(session.sessionId)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppLogger.logger.w(e, "录音 WAV 后台优化失败，保留 WAV 等待下次重试, sessionId=${session.sessionId}")
                sessions.resetPendingChunks(session.sessionId)
                attachments.deleteCompletedFiles(session.sessionId)
            } finally {
                // 显式释放会话锁，异常或取消时同样执行。
                acquiredLock.close()
            }
        }
        // succeeded never exceeds attempted, because a success is only counted after attempted was
        // incremented for the same session.
        OptimizeResult(attempted, succeeded)
        }
    }
}
