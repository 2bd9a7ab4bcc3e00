/*
 * Whether a failed office link open is still worth telling the user about: the page that asked is
 * still shown and the desktop it was opened against is still the bound one.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge

class OfficeFailureCheck(
    private val bridge: NativeBridge,
    private val desktopId: String,
    private val showFailure: () -> Boolean,
) : () -> Boolean {
    override fun invoke(): Boolean = showFailure() && bridge.boundDesktop() == desktopId
}
