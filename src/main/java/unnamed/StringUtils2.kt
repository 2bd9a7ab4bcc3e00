/*
 * More string helpers the app calls from Java and Kotlin: blank checks, substrings around a
 * delimiter, trimming, splitting and length limits. They hand on to kotlin.text.
 */
package unnamed

object StringUtils2 {
    /** True for null, empty or whitespace-only text. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()

    @JvmStatic
    fun trimEnd(text: String, ch: Char): String = text.trimEnd(ch)

    /** Drops the given characters from both ends. */
    @JvmStatic
    fun trimChars(text: String, vararg chars: Char): String = text.trim(*chars)

    @JvmStatic
    fun contains(text: CharSequence, ch: Char): Boolean = text.contains(ch)

    @JvmStatic
    fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = text.contains(other, ignoreCase)

    @JvmStatic
    fun containsChar(text: CharSequence, ch: Char): Boolean = text.contains(ch)

    @JvmStatic
    fun hasChar(text: CharSequence, ch: Char): Boolean = text.contains(ch)

    /** The first index of other (the caller passes its defaulted arguments as a mask). */
    @JvmStatic
    fun indexOf(defaults: Int, text: CharSequence, other: String): Int = text.indexOf(other)

    @JvmStatic
    fun substringBefore(text: String, delimiter: Char): String = text.substringBefore(delimiter)

    @JvmStatic
    fun substringAfter(text: String, delimiter: Char, missing: String): String = text.substringAfter(delimiter, missing)

    @JvmStatic
    fun substringAfter(text: String, delimiter: String): String = text.substringAfter(delimiter)

    @JvmStatic
    fun substringAfterLast(text: String, delimiter: Char, missing: String): String = text.substringAfterLast(delimiter, missing)

    /** The part after the last delimiter (a file name's extension), or missing when there is none. */
    @JvmStatic
    fun replaceChar(text: String, delimiter: Char, missing: String): String = text.substringAfterLast(delimiter, missing)

    @JvmStatic
    fun removePrefix(text: String, prefix: String): String = text.removePrefix(prefix)

    @JvmStatic
    fun removeSuffix(text: String, suffix: String): String = text.removeSuffix(suffix)

    @JvmStatic
    fun replaceRange(text: CharSequence, startIndex: Int, endIndex: Int, replacement: CharSequence): CharSequence =
        text.replaceRange(startIndex, endIndex, replacement)

    @JvmStatic
    fun split(text: CharSequence, delimiters: CharArray): List<String> = text.split(*delimiters)

    @JvmStatic
    fun split(text: CharSequence, delimiters: Array<String>): List<String> = text.split(*delimiters)

    @JvmStatic
    fun splitChars(text: CharSequence, delimiters: CharArray): List<String> = text.split(*delimiters)

    @JvmStatic
    fun take(count: Int, text: String): String = text.take(count)

    @JvmStatic
    fun truncate(maxLength: Int, text: String): String = text.take(maxLength)

    /** The last maxLength characters, so a long text shows its latest part. */
    @JvmStatic
    fun truncateTail(maxLength: Int, text: String): String = text.takeLast(maxLength)

    @JvmStatic
    fun drop(count: Int, text: String): String = text.drop(count)

    @JvmStatic
    fun dropLast(count: Int, text: String): String = text.dropLast(count)

    /** A desktop's answer to mainAPI.getMeetingHighlightsCapability: code 200 and data.supported. */
    @JvmStatic
    fun supportsMeetingHighlights(response: org.json.JSONObject): Boolean =
        response.optInt("code") == 200 && response.optJSONObject("data")?.optBoolean("supported") == true
}
