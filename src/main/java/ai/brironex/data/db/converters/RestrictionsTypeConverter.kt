/*
 * Stores a list of strings as a JSON array string and parses it back.
 */
package ai.brironex.data.db.converters

import org.json.JSONArray

object RestrictionsTypeConverter {
    @JvmStatic
    fun fromString(value: String?): List<String>? {
        // Null, blank and unparseable input all come back as null, never as an empty list.
        if (value == null || value.isBlank()) {
            return null
        }
        return try {
            val array = JSONArray(value)
            (0 until array.length()).map { index ->
                array.getString(index)
            }
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun toString(list: List<String>?): String? {
        if (list == null) return null
        // An empty list is also stored as null, so reading it back yields null rather than an
        // empty list.
        if (list.isEmpty()) return null
        return JSONArray(list).toString()
    }
}
