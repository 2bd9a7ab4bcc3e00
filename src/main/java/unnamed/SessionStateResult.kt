/*
 * The choice after a recording stops: save it with smart correction, or skip the correction and
 * save it as recorded (also the answer when no prompt can be shown).
 */
package unnamed

enum class SessionStateResult { CORRECT, SKIP }
