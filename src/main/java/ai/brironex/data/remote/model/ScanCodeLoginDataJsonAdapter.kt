/*
 * Converts between JSON objects and ScanCodeLoginData. fromJson walks the object once, matching
 * each key against options and passing its value to the string or BrironexUser adapter, and builds
 * the result only after endObject. toJson writes the same three keys in fixed order. Both adapter
 * fields are fetched once from the Moshi passed to the constructor and reused for every call.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ScanCodeLoginDataJsonAdapter(moshi: Moshi) : JsonAdapter<ScanCodeLoginData>() {
  /**
   * The order here fixes the selectName indices used below: 0 access_token, 1 refresh_token, 2
   * brironex_user.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token",
      "brironex_user")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val nullableBrironexUserAdapter: JsonAdapter<BrironexUser?> =
      moshi.adapter(BrironexUser::class.java, emptySet(), "brironexUser")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ScanCodeLoginData").append(')') }

  /**
   * The required tokens are held in nullable locals so that a missing key can be detected after
   * the loop. If a key repeats, its last value wins. For example
   * {"access_token":"a","refresh_token":"r"} yields accessToken a, refreshToken r and brironexUser
   * null.
   */
  override fun fromJson(reader: JsonReader): ScanCodeLoginData {
    var accessToken: String? = null
    var refreshToken: String? = null
    var brironexUser: BrironexUser? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
            "access_token", reader)
        1 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken",
            "refresh_token", reader)
        // An absent key and a JSON null both leave brironexUser null.
        2 -> brironexUser = nullableBrironexUserAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws missingProperty when a required key never appeared, so an object without
    // refresh_token fails here rather than producing a data object with no refresh token.
    return ScanCodeLoginData(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader),
        brironexUser = brironexUser,
    )
  }

  override fun toJson(writer: JsonWriter, value: ScanCodeLoginData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value.refreshToken)
    writer.name("brironex_user")
    nullableBrironexUserAdapter.toJson(writer, value.brironexUser)
    writer.endObject()
  }
}
