package unnamed

/** The sync failure classifier's name for the exception AuthInterceptor throws; it reads it as HTTP 401. */
typealias UnauthorizedException = UnauthorizedSessionException
