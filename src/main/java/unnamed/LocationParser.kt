/*
 * Reads a location inside a source material (a page, a line span, or a sheet and range) from a
 * file's metadata; moved here from CamcorderProfileProvider, a merged class that stays out, so that
 * the file preview and the bridge can read it.
 */
package unnamed

import org.json.JSONObject

object LocationParser {
    // The forms are tried in the order page, line range, sheet, and the first match wins; null
    // means none applied.
    @JvmStatic
    fun parseLocation(
        meta: JSONObject,
        includeLegacyTopLevelLines: Boolean,
    ): MaterialLocation? {
        // A missing location object becomes empty, so only the legacy fileLine can still
        // match.
        val location = meta.optJSONObject("location") ?: JSONObject()
        val page = location.opt("page")
            .toIntOrNull()
        if (page != null) {
            return MaterialLocation(page, null, null, null, null, 0)
        }

        // fileLine is read only when includeLegacyTopLevelLines is true and location has no
        // line value.
        val startLine = (
            location.opt("line")
                ?: if (includeLegacyTopLevelLines) meta.opt("fileLine") else null
            ).toIntOrNull()
        if (startLine != null) {
            val endLine = (location.opt("endLine").toIntOrNull() ?: startLine)
                .coerceAtLeast(startLine)
            return MaterialLocation(null, startLine, endLine, null, null, 0)
        }

        // The sheet must be a non-empty string; range is optional, and values that are not
        // strings become null.
        val sheet = (location.opt("sheet") as? String)
            ?.takeIf(String::isNotEmpty)
        if (sheet != null) {
            val range = location.opt("range") as? String
            return MaterialLocation(null, null, null, sheet, range, 0)
        }

        return null
    }

    // Only Numbers holding a positive whole value are accepted: 3 and 3.0 give 3, while 3.5,
    // 0, -1, the string "3" and values beyond Int range give null.
    @JvmStatic
    fun Any?.toIntOrNull(): Int? {
        val value = this as? Number ?: return null
        val double = value.toDouble()
        return double.toInt().takeIf { it > 0 && double == it.toDouble() }
    }
}
