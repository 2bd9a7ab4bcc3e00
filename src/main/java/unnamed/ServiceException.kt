/*
 * A failure of the app's remote work (relay, desktop, hub, bridge) named by a short code such as
 * "desktop_unbound" or "page_closed". Callers branch on code; detail keeps the remote side's own
 * message, and cause the error it came from. The message is the code.
 * DesktopException, GatewayException, RemoteAccessException, RemoteDesktopException,
 * RemoteRequestException, ServiceExceptionLike, WebMultiplexException and WordPreviewException name
 * the same thing.
 */
package unnamed

class ServiceException(
    @JvmField val code: String,
    @JvmField val detail: String? = null,
    cause: Throwable? = null,
) : Exception(code, cause) {

    constructor(code: String, cause: Throwable?) : this(code, null, cause)

    /** The form that some callers write with a mask of the arguments left at their defaults. */
    constructor(code: String, detail: String?, cause: Throwable?, defaults: Int) :
        this(code, if (defaults and 2 != 0) null else detail, if (defaults and 4 != 0) null else cause)

    val errorCode: String get() = code
}

typealias DesktopException = ServiceException

typealias GatewayException = ServiceException

typealias RemoteAccessException = ServiceException

typealias RemoteDesktopException = ServiceException

typealias RemoteRequestException = ServiceException

typealias ServiceExceptionLike = ServiceException

typealias WebMultiplexException = ServiceException

typealias WordPreviewException = ServiceException
