/*
 * A vision model reply that is not the one JSON object, or not the answer, that the request
 * asked for.
 */
package unnamed

class InvalidReplyException(message: String) : Exception(message)
