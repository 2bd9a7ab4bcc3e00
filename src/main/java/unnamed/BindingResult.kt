/*
 * The desktop bound to the phone, as the chat hub's desktop-binding reply names it: its device id
 * and whether it is online.
 */
package unnamed

data class BindingResult(val deviceId: String, val online: Boolean)
