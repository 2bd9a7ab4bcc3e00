/*
 * One raw streaming event kept by RealtimeEventCache, with the sequence number it was stored under
 * (sequence numbers are shared across requests; SortingComparator orders by them).
 */
package unnamed

data class SequencedEvent(@JvmField val sequence: Long, @JvmField val data: String)
