/*
 * Unbinding this phone is blocked for now; the unbind dialog tells the user so.
 */
package unnamed

class UnbindBlockedException : Exception()
