/*
 * Reads and writes TokenRefreshData, using a non-null string adapter for access_token and a
 * nullable one for refresh_token. fromJson gathers both keys in one pass and only then checks that
 * access_token was present. toJson writes access_token and then refresh_token.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenRefreshDataJsonAdapter(moshi: Moshi) : JsonAdapter<TokenRefreshData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "refreshToken")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TokenRefreshData").append(')') }

  override fun fromJson(reader: JsonReader): TokenRefreshData {
    var accessToken: String? = null
    var refreshToken: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for access_token throws unexpectedNull here, while the same null for
        // refresh_token in the next branch is kept.
        0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
            "access_token", reader)
        1 -> refreshToken = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example {"access_token":"x"} gives accessToken x and refreshToken null, whereas
    // {"refresh_token":"y"} throws missingProperty for access_token.
    return TokenRefreshData(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
        refreshToken = refreshToken,
    )
  }

  override fun toJson(writer: JsonWriter, value: TokenRefreshData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("refresh_token")
    nullableStringAdapter.toJson(writer, value.refreshToken)
    writer.endObject()
  }
}
