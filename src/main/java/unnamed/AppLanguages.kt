/*
 * The app languages the settings offer, in the order of the language dialog's rows
 * (MainHeaderClickHandler): the device language ("system"), English and Simplified Chinese.
 */
package unnamed

object AppLanguages {
    @JvmField
    val languages: List<String> = listOf("system", "en", "zh-Hans")

    /** The preferences setAppLanguage accepts. */
    val supported: Set<String> = languages.toSet()
}
