/*
 * The kind of a popup notice, which picks its icon (ToastUtils).
 */
package unnamed

enum class NoticeType { ERROR, WARNING, SUCCESS }
