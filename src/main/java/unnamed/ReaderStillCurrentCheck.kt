/*
 * Whether the office reader's request is still current (NativeBridge.readOfficeOriginal, Word path):
 * the account and desktop scope is checked again, which throws desktop_changed or desktop_unbound
 * when it no longer holds, and then the request's own check answers.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import kotlin.coroutines.Continuation

class ReaderStillCurrentCheck(
    private val bridge: NativeBridge,
    private val desktop: String,
    private val binding: String,
    private val requestId: String?,
    private val isCurrent: suspend () -> Boolean,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        bridge.officeOriginalScope(
            desktop,
            binding,
            requestId == null || bridge.boundDesktop().isNotEmpty(),
        )
        // The follow-up block runs only after officeOriginalScope returns, and its result
        // becomes this lambda's result.
        return isCurrent()
    }
}
