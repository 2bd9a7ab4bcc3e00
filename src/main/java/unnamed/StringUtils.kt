/*
 * String tests and cuts the app calls from Java and Kotlin (prefix and suffix checks, substrings
 * around a delimiter, trimming, splitting, length limits). They hand on to kotlin.text.
 */
package unnamed

object StringUtils {
    /** True for null, empty or whitespace-only text. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun startsWith(text: String, prefix: String, ignoreCase: Boolean = false): Boolean = text.startsWith(prefix, ignoreCase)

    @JvmStatic
    fun endsWith(text: String, suffix: String, ignoreCase: Boolean = false): Boolean = text.endsWith(suffix, ignoreCase)

    @JvmStatic
    fun equalsIgnoreCase(first: String?, second: String?): Boolean = first.equals(second, ignoreCase = true)

    @JvmStatic
    fun contains(text: CharSequence, ch: Char): Boolean = text.contains(ch)

    @JvmStatic
    fun replace(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)

    /** The last index of ch; with bit 2 of defaults set the search starts at the end. */
    @JvmStatic
    fun lastIndexOf(ch: Char, startIndex: Int, defaults: Int, text: CharSequence): Int =
        text.lastIndexOf(ch, if (defaults and 2 != 0) text.length - 1 else startIndex)

    @JvmStatic
    fun limit(maxLength: Int, text: String): String = text.take(maxLength)

    @JvmStatic
    fun substringBefore(text: String, delimiter: Char): String = text.substringBefore(delimiter)

    @JvmStatic
    fun substringAfterLast(text: String, delimiter: Char, missing: String): String = text.substringAfterLast(delimiter, missing)

    @JvmStatic
    fun substringAfterLast(text: String, delimiter: String): String = text.substringAfterLast(delimiter)

    @JvmStatic
    fun removePrefix(text: String, prefix: String): String = text.removePrefix(prefix)

    @JvmStatic
    fun split(text: CharSequence, delimiters: CharArray): List<String> = text.split(*delimiters)

    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()

    @JvmStatic
    fun trimEnd(text: CharSequence): CharSequence = text.trimEnd()

    @JvmStatic
    fun trimEnd(text: String, ch: Char): String = text.trimEnd(ch)

    /** Drops every trailing character that occurs in chars. */
    @JvmStatic
    fun trimEnd(text: String, chars: String): String = text.trimEnd(*chars.toCharArray())
}
