/*
 * The choice after a recording stops from the bottom bar, in the order the finish sheet lists them:
 * save it with smart correction, save it without, or decide later (also the answer when the sheet
 * is closed or can't be shown). The code is what the finish page sends.
 */
package unnamed

enum class SessionStateResult(@JvmField val code: String) {
    CORRECT("correct"),
    NO_CORRECTION("no_correction"),
    SKIP("skip"),
}
