/*
 * The page that asked for something is finishing or gone; the message says so to the page.
 */
package unnamed

class PageClosedException(message: String) : Exception(message)
