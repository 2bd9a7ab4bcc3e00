package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Emits the first state that differs from [StatusDefaults.DEFAULT], or the default itself. */
class SentinelSkippingEmitter : suspend (FlowCollector<Any?>, Array<StatusValue>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>, states: Array<StatusValue>) {
        // The first non-default entry in array order wins; an empty or all-default array yields
        // the default.
        val first = states.firstOrNull { it != StatusDefaults.DEFAULT }
        collector.emit(first ?: StatusDefaults.DEFAULT)
    }
}
