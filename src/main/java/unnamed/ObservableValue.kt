/*
 * A value others can watch but not set: kotlinx's StateFlow under the name the app's files use.
 * ObservableValue(source) gives the read-only view of a mutable state.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.MutableStateFlow

typealias ObservableValue<T> = StateFlow<T>

fun <T> ObservableValue(source: MutableStateFlow<T>): ObservableValue<T> = source.asStateFlow()
