/*
 * The kind of a toast notice, which picks its icon (ToastUtils): an error, a warning or a success.
 */
package unnamed

enum class NoticeType { ERROR, WARNING, SUCCESS }
