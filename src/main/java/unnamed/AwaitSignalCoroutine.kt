/*
 * Exposes SignalWaiter.await() as a suspend lambda value that can be passed around.
 */
package unnamed

val awaitSignal: suspend () -> Any? = { SignalWaiter.await() }
