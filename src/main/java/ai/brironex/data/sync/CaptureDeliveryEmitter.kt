/*
 * Signals one capture delivery by emitting a single Unit to the collector.
 */
package ai.brironex.data.sync

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Unit>.emitCaptureDelivered() = emit(Unit)
