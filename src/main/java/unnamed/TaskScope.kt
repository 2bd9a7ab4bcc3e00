/*
 * TaskScope is the name some files give kotlinx's CoroutineScope.
 */
package unnamed

typealias TaskScope = kotlinx.coroutines.CoroutineScope
