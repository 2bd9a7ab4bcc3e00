/*
 * The language family a recording is transcribed in, chosen in the recording setup (CJK when the
 * app language is Chinese, otherwise English and European languages). Its code is what a meeting
 * recording's note stores and what the upload sends as `language`; the codes are the names in
 * lower case, since no other form appears in the code.
 */
package unnamed

enum class TranscriptLanguage(@JvmField val code: String) {
    CJK("cjk"),
    ENGLISH_EUROPEAN("english_european"),
    OTHER("other");

    companion object {
        @JvmStatic
        fun findByCodeOrNull(code: String?): TranscriptLanguage? = entries.firstOrNull { it.code == code }

        /** An unknown or missing code reads as OTHER. */
        @JvmStatic
        fun fromCode(code: String?): TranscriptLanguage = findByCodeOrNull(code) ?: OTHER
    }
}
