/*
 * Recovers stale recording sessions one at a time, skipping any session whose lock another owner
 * holds. For each locked session, onSave runs on the manager's dispatcher before recoverRecording.
 * If either throws, the failure is logged and onRecover is called for that session. The manager's
 * recovering flag is cleared on every exit, including an empty session list or a failed query.
 */
package unnamed

import kotlinx.coroutines.withContext

class RecordingRecoveryJob(
    private val manager: RecordingRecovery,
    private val onMissing: (RecordingRecoveryOutcome) -> Unit,
    private val onRecover: (String) -> Unit,
    private val onSave: (RecordingSession) -> Unit
) {
    suspend fun run() {
        try {
            val sessions = manager.repository.getStaleSessions()
            if (sessions.isEmpty()) {
                return
            }

            AppLogger.i(
                """
                    发现可恢复录音 session，开始执行恢复
                    count=${sessions.size}
                    恢复流程：扫描 manifest -> 优先补齐/合成 m4a 分片 -> 必要时 WAV 兜底 -> 创建录音笔记 -> 清理 session。
                    """.trimIndent()
            )

            for (s in sessions) {
                // A null lock means the session is already held; owners is read only for the log
                // message.
                val lock = manager.lockManager.acquire(s.sessionId, "recovery")
                if (lock == null) {
                    val owner = manager.lockManager.owners[s.sessionId]
                    AppLogger.i("跳过正在处理的录音 session，sessionId=${s.sessionId}, owner=$owner")
                    continue
                }

                try {
                    withContext(manager.dispatcher) {
                        onSave(s)
                    }
                    manager.recoverRecording(s, onMissing, onRecover)
                } catch (e: Throwable) {
                    // Report the failure and continue with the next session
                    AppLogger.w(e, "Recording recovery failed unexpectedly, sessionId=${s.sessionId}")
                    // onRecover also runs on the manager's dispatcher, like onSave.
                    withContext(manager.dispatcher) {
                        onRecover(s.sessionId)
                    }
                } finally {
                    // The lock is released after every session, whether recovery succeeded or
                    // failed.
                    lock.close()
                }
            }
        } finally {
            manager.recovering.set(false)
        }
    }
}
