/*
 * The second set of small helpers under one name; clamp bounds a value (Kotlin's coerceIn).
 */
package unnamed

object ObjectUtils2 {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
