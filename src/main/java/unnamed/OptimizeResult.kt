/*
 * What one WAV optimisation scan did: how many sessions with a pending WAV it tried, and how many
 * of them it switched to m4a.
 */
package unnamed

data class OptimizeResult(val attempted: Int, val succeeded: Int)
