/*
 * The kind of a popup notice (ToastUtils), which picks its icon.
 */
package unnamed

enum class NoticeType { ERROR, SUCCESS, WARNING }
